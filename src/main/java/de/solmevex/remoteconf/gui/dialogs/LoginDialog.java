/*
 * Collects login data: an authorisation level from three radio buttons, a maintenance group number
 * and a password. The minAuthLevel given at construction decides which levels can be chosen and
 * which one is preselected. verifyInput refuses an empty group or an empty password, and
 * getAuthData turns the fields into a LoginData. A lost TCP connection hides the dialog.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.factories.Forms;

import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.textfields.TogglePasswordVisibilityAction;
import de.solmevex.remoteconf.gui.textfields.UIntTextField;
import de.solmevex.remoteconf.tcp.TcpConnectionEvent;
import de.solmevex.remoteconf.tcp.TcpStateListener;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public final class LoginDialog extends AbstractDialog implements TcpStateListener {

	private final JPasswordField pw = new JPasswordField(10);
	private final JCheckBox showPassword = new JCheckBox(new TogglePasswordVisibilityAction(pw));
	private final UIntTextField maintgroup = new UIntTextField(65535);

	private final JRadioButton radio1 = new JRadioButton();
	private final JRadioButton radio2 = new JRadioButton();
	private final JRadioButton radio3 = new JRadioButton();

	public LoginDialog(final Window owner, final LoginData.User minAuthLevel) {
		super(owner, TextManager.get("common.login"), "p,$rg,p", "p,$rg,p,$rg,p,$rg,p,$ug,p", TextManager.get("common.login"));

		radio1.setHorizontalAlignment(SwingConstants.LEFT);
		radio1.setText("1");
		// With SETUP1 all three buttons are enabled and 1 is selected. With SETUP2 only 2 and 3
		// are enabled and 2 is selected. With SETUP3 only 3 is enabled and selected. The button
		// for 3 stays enabled in every case.
		radio1.setSelected(minAuthLevel == LoginData.User.SETUP1);
		radio1.setEnabled(minAuthLevel == LoginData.User.SETUP1);

		radio2.setText("2");
		radio2.setSelected(minAuthLevel == LoginData.User.SETUP2);
		radio2.setEnabled(minAuthLevel == LoginData.User.SETUP1 || minAuthLevel == LoginData.User.SETUP2);

		radio3.setText("3");
		radio3.setSelected(minAuthLevel == LoginData.User.SETUP3);
		radio3.setEnabled(true);

		ButtonGroup bg = new ButtonGroup();
		bg.add(radio1);
		bg.add(radio2);
		bg.add(radio3);

		// Starts with group 0, so the group check passes unless the user clears the field.
		maintgroup.setText("0");

		builder.addLabel(TextManager.get("common.authlevel")).at(CC.rc(1, 1));
		builder.add(Forms.horizontal("$rg", radio1, radio2, radio3)).at(CC.rc(1, 3));

		builder.addLabel(TextManager.get("common.maintgroup")).at(CC.rc(3, 1));
		builder.add(maintgroup).at(CC.rc(3, 3));

		builder.addLabel(TextManager.get("common.password")).at(CC.rc(5, 1));
		builder.add(pw).at(CC.rc(5, 3));

		builder.add(showPassword).at(CC.rc(7, 3));

		builder.add(buttonPanel).at(CC.rcw(9, 1, layout.getColumnCount()));

		add(builder.getPanel());
		pack();
	}

	public LoginData getAuthData() {
		LoginData loginData = null;
		// Returns null unless both fields are filled, which are the same two conditions
		// verifyInput checks.
		if (!maintgroup.getText().isEmpty() && pw.getPassword().length > 0) {
			// SETUP1 is the fallback, so it is also the result when no radio button is selected.
			// Button 3 is checked last and takes precedence.
			LoginData.User authLevel = LoginData.User.SETUP1;

			authLevel = radio2.isSelected() ? LoginData.User.SETUP2 : authLevel;
			authLevel = radio3.isSelected() ? LoginData.User.SETUP3 : authLevel;

			loginData = new LoginData(authLevel, Integer.parseInt(maintgroup.getText()), pw.getPassword());
		}

		return loginData;
	}

	@Override
	protected boolean verifyInput() {
		boolean rc = true;

		// The checks run in order, and rc stops the second one, so only the first problem is
		// reported.
		if (rc && maintgroup.getText().isEmpty()) {
			rc = false;
			MessageBox.showError("msg.maintgroupinvalid");
		}
		if (rc && pw.getPassword().length == 0) {
			rc = false;
			MessageBox.showError("msg.passphrasetext");
		}

		return rc;
	}

	@Override
	public void tcpConnectionlost(TcpConnectionEvent e) {
		setVisible(false);
	}
}
