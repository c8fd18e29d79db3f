/*
 * Lets the user save the update described by a VersionInfo. run prepares the shared file chooser
 * with the download's file name and extension, shows a save dialog over the main window, and calls
 * performDownload only if the user approves. performDownload builds a downloader for the download
 * URI and the chosen file, gives it the expected size and the SHA-256 checksum, and opens a
 * DownloadUpdateDialog with it. If no downloader could be built, an error box is shown instead.
 */
package de.solmevex.remoteconf.gui.tasks;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.beans.updatecheck.VersionInfo;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.MyFileFilter;
import de.solmevex.remoteconf.gui.dialogs.DownloadUpdateDialog;
import de.solmevex.remoteconf.tools.HTTPHelper;

import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;

import org.apache.commons.io.FilenameUtils;

public class DownloadUpdateTask extends AbstractTask {
	
	/**
	 * The constructor rejects null here, so run and performDownload can dereference it without
	 * further checks.
	 */
	private final VersionInfo versionInfo;
	
	public DownloadUpdateTask(VersionInfo versionInfo) {
		if (versionInfo == null) {
			throw new NullPointerException("VersionInfo must not be null");
		}
		this.versionInfo = versionInfo;
	}

	@Override
	public void run() {
		String extension = FilenameUtils.getExtension(versionInfo.getDownload().getFilename()).toLowerCase();
		MyFileChooser.getInstance().replaceFileFilter(null, new MyFileFilter(null, extension));
		MyFileChooser.getInstance().setSelectedFile( new File(versionInfo.getDownload().getFilename()) );
		
		int rcChooser = MyFileChooser.getInstance().showSaveDialog( getMainWindow() );
		if (rcChooser == JFileChooser.APPROVE_OPTION) {
			File file = MyFileChooser.getInstance().getSelectedFile();
			performDownload(file);
		}
	}
	
	private void performDownload(File localTargetFile) {
		HTTPHelper.FileDownloader downloader = null;
		try {
			downloader = HTTPHelper.FileDownloader.create(versionInfo.getDownload().getUri(), localTargetFile);
			downloader.setExpectedFileSize( versionInfo.getDownload().getSize() );
			downloader.setSHA256Checksum( versionInfo.getDownload().getChecksum() );
		}
		catch (FileNotFoundException e) {
			MyLogger.getInstance().logFileIOException(e);
		}
		catch (Exception e) {
			MyLogger.getInstance().logIllegalState(e);
		}
		// downloader is still null only if create threw; if a later setter threw, the exception is
		// logged and the dialog still opens.
		if (downloader != null) {
			new DownloadUpdateDialog(getMainWindow(), downloader)
					.showDialog( getMainWindow() );
		}
		else {
			MessageBox.showError("msg.downloadfailed");
		}
	}

}
