package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.factories.CC;

import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.tools.HTTPHelper.FileDownloader;
import de.solmevex.remoteconf.tools.HTTPHelper.FileDownloader.ProgressEventObject;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JProgressBar;

/**
 * Shows the progress of one FileDownloader and lets the user cancel it; the dialog registers
 * itself as that downloader's progress listener.
 */
public class DownloadUpdateDialog extends AbstractDialog implements FileDownloader.ProgressListener {

	private final JProgressBar progressBar = new JProgressBar();
	
	private final FileDownloader downloader;

	private boolean cancelled = false;
	
	/**
	 * Creates a new <code>DownloadUpdateDialog</code> for the given {@link FileDownloader}.
	 * 
	 * @param owner	the parent window (the window in front of which this dialog will be placed).
	 * @param downloader	the {@link FileDownloader} that downloads the update.
	 * @throws NullPointerException	if the given <code>downloader</code> is <code>null</code>.
	 * @throws IllegalArgumentException	if the download has already been completed.
	 */
	public DownloadUpdateDialog(final Window owner, final FileDownloader downloader) {
		super(owner, TextManager.get("title.downloadupdate"), "p", "p,7dlu,p", TextManager.get("common.close"));
		if (downloader == null) {
			throw new NullPointerException("Downloader must not be null");
		}
		if (downloader.isDone()) {
			throw new IllegalArgumentException("Download must not have already been done");
		}
		this.downloader = downloader;
		
		this.downloader.addProgressListener(this);
		this.buttonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Set before cancel() so that a failed() callback caused by the cancel shows no
				// error message.
				DownloadUpdateDialog.this.cancelled = true;
				downloader.cancel();
			}
		});

		this.builder.add(this.progressBar).at(CC.xy(1, 1));
		this.builder.add(this.buttonPanel).at(CC.xy(1, 3));
		add(this.builder.getPanel());
		
		// Progress values are shown as a percentage from 0 to 100.
		this.progressBar.setMinimum(0);
		this.progressBar.setMaximum(100);
		this.progressBar.setStringPainted(true);
		// OK stays disabled until succeeded() or failed() enables it and disables Cancel.
		this.buttonOk.setEnabled(false);
		pack();
	}

	/**
	 * Shows this dialog.
	 * Also starts the download.
	 */
	@Override
	public boolean showDialog(final Component c) {
		// The download starts before the dialog is shown, so progress events may arrive before it
		// is visible.
		this.downloader.doDownload();
		return super.showDialog(c);
	}
	
	@Override
	protected boolean verifyInput() {
		return true;
	}

	@Override
	public void update(final ProgressEventObject e) {
		this.progressBar.setValue(e.getProgress());
	}

	@Override
	public void succeeded(final ProgressEventObject e) {
		this.progressBar.setValue(e.getProgress());
		this.buttonOk.setEnabled(true);
		this.buttonCancel.setEnabled(false);
	}

	@Override
	public void failed(final ProgressEventObject e) {
		// A failed or cancelled download resets the bar to zero.
		this.progressBar.setValue(0);
		this.buttonOk.setEnabled(true);
		this.buttonCancel.setEnabled(false);
		if (!this.cancelled) {
			MessageBox.showError("msg.downloadfailed");
		}
	}

}
