/*
 * Builds the settings for one LBA action from a reader selection, a file the user loads and a
 * password, all kept in one LBasX_ParDL bean. The LbasReaderPanel edits the bean's reader model
 * directly. The load button reads the chosen file, Base64-encodes it and hands it to the bean with
 * the file name. verifyInput copies the password into the bean before validating it, and addAction
 * then asks the bean for an Action with the caller's id.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.beans.LBasX_Leser;
import de.solmevex.remoteconf.beans.LBasX_ParDL;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.MyFileFilter;
import de.solmevex.remoteconf.gui.textfields.TogglePasswordVisibilityAction;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.util.encoders.Base64;

public final class LbasSetup_ParDLDialog extends AbstractLbasSetupDialog{

	private final LBasX_ParDL bean = new LBasX_ParDL();

	private final String openDialogTitleKey = "filechooser.title.irpa";

	private final JButton loadButton;
	private JTextField fileLabel;
	private JPasswordField passwordField;
	private JCheckBox visibilityCheckbox;

	private MyFileFilter fileFilter = MyFileFilter.IRPA;
	private final TogglePasswordVisibilityAction togglePasswordVisibilityAction;

	public LbasSetup_ParDLDialog(final Window owner, boolean selectAllReaders, LBasX_Leser prev, final String okTxt) {
		// The layout has three columns, with column 2 as a gap, and eleven rows where each even
		// row is a gap. j starts at 1 and steps by 2, so the rows used are 1 for the label, 3 for
		// the reader panel, 5 for the file name and button, 7 for the password, 9 for the checkbox
		// and 11 for the button panel.
		super(owner, TextManager.get("lbas_actionconf.title"), "100dlu,$rg,f:p:g", "p,$ug,p,$ug,p,$rg,p,$rg,p,$rg,p", TextManager.get(okTxt));
		int j=1;
		JLabel jAction = new JLabel(TextManager.get("lbas.choose.rparadlexecute"));
		this.builder.add(jAction).at(CC.xyw(1,j,layout.getColumnCount()));
		j+=2;
		LbasReaderPanel lbPanel = new LbasReaderPanel(bean.getLeserModel(),true,selectAllReaders,prev);
		this.builder.add(lbPanel.getPanel()).at(CC.xyw(1,j,layout.getColumnCount()));
		j+=2;
		fileLabel=new JTextField("");
		// Read-only, because it only reports the name of the file that processFile loaded last.
		fileLabel.setEditable(false);
		loadButton = new JButton(new LoadAction());
		this.builder.add(fileLabel).at(CC.xyw(1,j,1));
		this.builder.add(loadButton).at(CC.xy(3, j));
		j+=2;
		passwordField = new JPasswordField();
		visibilityCheckbox = new JCheckBox();
		JLabel lbPassword = new JLabel(TextManager.get("label.irpapasswordfile"));
		togglePasswordVisibilityAction = new TogglePasswordVisibilityAction(passwordField, "label.showpassword");
		// Ticking the checkbox switches whether passwordField shows its characters in clear text.
		visibilityCheckbox.setAction(togglePasswordVisibilityAction);
		this.builder.add(lbPassword).at(CC.xyw(1, j, 1));
		this.builder.add(passwordField).at(CC.xy(3,j));
		j+=2;
		this.builder.add(visibilityCheckbox).at(CC.xy(3, j));
		j+=2;
		this.builder.add(buttonPanel).at(CC.xyw(1, j, layout.getColumnCount()));

		getContentPane().add(this.builder.getPanel());
		pack();
	}

	@Override
	protected boolean verifyInput() {
		// The password is copied only here, so validation sees what the field holds when the user
		// confirms, not an earlier value.
		bean.setPassword(passwordField.getPassword());
		ValidationResult result = new ValidationResult();
		result.addAllFrom(bean.validate());
		if (result.hasErrors()) {
			MessageBox.showError(result.getMessagesText(), true);
		}
		// Returns false once the error messages have been shown, and true when the bean reports no
		// errors.
		return !result.hasErrors();
	}

	private final class LoadAction extends AbstractAction {

		public LoadAction() {
			super(TextManager.get("lbas.choose.load_par"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			MyFileChooser fileChooser = MyFileChooser.getInstance();
			fileChooser.replaceFileFilter(null, fileFilter);
			// The title is passed as a key, not as finished text. Cancelling the chooser leaves
			// everything unchanged.
			int rc = fileChooser.showOpenDialog(IntusRemoteConf.getMainWindow(), openDialogTitleKey);
			if (rc == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				processFile(file);
			}
		}
	}
	/**
	 * If the file cannot be read, getData returns null and the bean and fileLabel keep the
	 * previous file.
	 */
	public void processFile(File file) {
		String data = getData(file);
		if (data != null) {
			bean.setFileData(data, file.getName());
			fileLabel.setText(file.getName());
		}
	}
	/**
	 * Reads the whole file into memory and returns it as a Base64 string, or null after logging an
	 * IOException. closeQuietly also copes with istream still being null when opening the file
	 * failed.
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
		// The bean builds the Action from the password, file data and readers it holds, using the
		// given id.
		Action action = bean.generaeteAction(id);
		actionlist.add(action);
	}


	/**
	 * Returns the same model object that the reader panel was built on, so it reflects the user's
	 * current selection.
	 */
	public LBasX_Leser getReaderSelection(){
		return bean.getLeserModel();
	}
}
