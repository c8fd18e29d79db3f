/*
 * Builds the settings for one LBA action from a reader selection and a loaded file, kept in an
 * LBasX_Rfw bean. The reader panel edits the bean's reader model, and the load button reads the
 * chosen file, Base64-encodes it and stores it in the bean with its name. verifyInput shows any
 * errors the bean reports. addAction appends the Action that the bean generates for the given id.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.beans.LBasX_Leser;
import de.solmevex.remoteconf.beans.LBasX_Rfw;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.MyFileFilter;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.util.encoders.Base64;

public final class LbasSetup_RfwExecDialog extends AbstractLbasSetupDialog{

	private final LBasX_Rfw bean = new LBasX_Rfw();

	private final String openDialogTitleKey = "filechooser.title.irfw";

	private final JButton loadButton;

	private MyFileFilter fileFilter = MyFileFilter.IRFW;
	private JTextField fileLabel;

	public LbasSetup_RfwExecDialog(final Window owner, boolean selectAllReaders, LBasX_Leser prev, final String okTxt) {
		// The layout has three columns with a gap in column 2, and seven rows with a gap on each
		// even row. j visits rows 1, 3, 5 and 7: the label, the reader panel, the file field with
		// its button, and the button panel.
		super(owner, TextManager.get("lbas_actionconf.title"), "100dlu,$rg,f:p:g", "p,$ug,p,$ug,p,$rg,p", TextManager.get(okTxt));
		int j=1;
		JLabel jAction = new JLabel(TextManager.get("lbas.choose.rfwdlexecute"));
		this.builder.add(jAction).at(CC.xyw(1,j,layout.getColumnCount()));
		fileLabel=new JTextField("");
		// The field shows the name of the last file loaded and cannot be typed into.
		fileLabel.setEditable(false);
		loadButton = new JButton(new LoadAction());
		j+=2;
		LbasReaderPanel lbPanel = new LbasReaderPanel(bean.getLeserModel(),true,selectAllReaders,prev);
		this.builder.add(lbPanel.getPanel()).at(CC.xyw(1,j,layout.getColumnCount()));
		j+=2;
		this.builder.add(fileLabel).at(CC.xyw(1,j,1));
		this.builder.add(loadButton).at(CC.xy(3, j));
		j+=2;
		this.builder.add(buttonPanel).at(CC.xyw(1, j, layout.getColumnCount()));
		getContentPane().add(this.builder.getPanel());
		pack();
	}

	@Override
	protected boolean verifyInput() {
		ValidationResult result = new ValidationResult();
		// There is no password here, so validation relies only on what the bean already holds from
		// the reader panel and processFile.
		result.addAllFrom(bean.validate());
		if (result.hasErrors()) {
			MessageBox.showError(result.getMessagesText(), true);
		}
		return !result.hasErrors();
	}

	private final class LoadAction extends AbstractAction {

		public LoadAction() {
			super(TextManager.get("lbas.choose.load_irfw"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			MyFileChooser fileChooser = MyFileChooser.getInstance();
			fileChooser.replaceFileFilter(null, fileFilter);
			// Only an approved choice is processed; cancelling keeps the earlier file.
			int rc = fileChooser.showOpenDialog(IntusRemoteConf.getMainWindow(), openDialogTitleKey);
			if (rc == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				processFile(file);
			}
		}
	}
	/**
	 * A failed read returns null, so neither the bean nor the label changes.
	 */
	public void processFile(File file) {
		String data = getData(file);
		if (data != null) {
			bean.setFileData(data, file.getName());
			fileLabel.setText(file.getName());
		}
	}
	/**
	 * Loads the whole file into a byte array and encodes it as Base64. It returns null when an
	 * IOException was logged, and closeQuietly covers the case where the stream never opened.
	 */
	private static String getData(File file) {
		byte[] data = null;
		FileInputStream istream = null;
		try {
			istream = new FileInputStream(file);
			data = IOUtils.toByteArray(istream);
		} catch (IOException e) {
			MyLogger.getInstance().logException(e);
		} finally {
			IOUtils.closeQuietly(istream);
		}
		if (data != null) {
			return Base64.toBase64String(data);
		}
		return null;
	}

	@Override
	protected void addAction(List<Action> actionlist, int id) {
		// Turns the bean's current content into an Action with the caller's id and appends it to
		// the list.
		Action action = bean.generaeteAction(id);
		actionlist.add(action);
	}



	/**
	 * The reader model shared with LbasReaderPanel, which holds the live selection.
	 */
	public LBasX_Leser getReaderSelection(){
		return bean.getLeserModel();
	}
}
