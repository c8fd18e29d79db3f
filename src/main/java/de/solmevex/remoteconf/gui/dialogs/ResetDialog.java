/*
 * Lets the user pick one reset mode and, optionally, a system reboot. Each mode's button is
 * enabled only when the user's authorisation level is at least the mode's minimum. The selected
 * mode lives in resetModeHolder and the reboot flag in systemRebootHolder. A change listener
 * disables and clears the reboot option while the autocloneconfclear mode is selected.
 * getResetData turns both values into a ResetData.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ComponentValueModel;
import com.jgoodies.binding.value.DefaultComponentValueModel;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormSpecs;

import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.datatype.ResetData;
import de.solmevex.remoteconf.datatype.ResetData.ResetMode;
import de.solmevex.remoteconf.tcp.TcpConnectionEvent;
import de.solmevex.remoteconf.tcp.TcpStateListener;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JRadioButton;

public class ResetDialog extends AbstractDialog implements TcpStateListener{

	private static final String[] CAPTIONS = { "warm", "audioclear", "maskclear", "cold", "appclear", "com", "ice", "confclear", "credentialsclear"};
	/**
	 * Index i in CAPTIONS, MINIMAL_AUTH_LEVELS and RESET_MODES describes the same mode. The loop
	 * runs to RESET_MODES.length, so all three arrays must keep the same length and order.
	 */
	private static final LoginData.User[] MINIMAL_AUTH_LEVELS = { LoginData.User.SETUP1, LoginData.User.SETUP2, LoginData.User.SETUP2, LoginData.User.SETUP2, LoginData.User.SETUP2, LoginData.User.SETUP3, LoginData.User.SETUP3, LoginData.User.SETUP3, LoginData.User.SETUP3};
	private static final ResetData.ResetMode[] RESET_MODES = { ResetMode.warm, ResetMode.audioclear, ResetMode.maskclear, ResetMode.cold, ResetMode.appclear, ResetMode.com, ResetMode.ice, ResetMode.autocloneconfclear, ResetData.ResetMode.credentialsclear};
	private static final int RESET_MODE_COUNT = RESET_MODES.length;

	private ValueModel resetModeHolder;
	private ComponentValueModel systemRebootHolder;

	public ResetDialog(final Window owner, final LoginData.User authLevel, boolean enableResetCredentialsMode) {
		super(owner, TextManager.get("common.reset"), "p", "", TextManager.get("common.reset"));

		// Starts on warm. The listener is added after the value is set, so no event fires at first
		// and the reboot box begins enabled.
		resetModeHolder = new ValueHolder(ResetMode.warm);
		resetModeHolder.addValueChangeListener(new ResetModeChangeHandler());
		systemRebootHolder = new DefaultComponentValueModel(new ValueHolder(false));

		for (int i = 0; i < RESET_MODE_COUNT; i++) {
			ResetData.ResetMode mode = RESET_MODES[i];
			LoginData.User minimalAuthLevel = MINIMAL_AUTH_LEVELS[i];

			String key = "reset." + CAPTIONS[i];

			// Each button selects its mode in resetModeHolder, so all the buttons together behave
			// as one group.
			JRadioButton rb = BasicComponentFactory.createRadioButton(resetModeHolder, mode, TextManager.get(key));
			//neben der Authentifizierung muss der Modus "credentialsclear" zusätzlich vom Aufrufer freigegeben sein
			boolean enabled = (authLevel.compareTo(minimalAuthLevel) >= 0) &&
							  (!ResetData.ResetMode.credentialsclear.equals(mode) || enableResetCredentialsMode);
			rb.setEnabled(enabled);
			// The row spec starts empty, so every pass appends a row for the button and then a gap
			// row: buttons land on rows 1, 3, 5 and so on.
			layout.appendRow(FormSpecs.PREF_ROWSPEC);
			builder.add(rb).at(CC.rc(layout.getRowCount(), 1));
			layout.appendRow(FormSpecs.RELATED_GAP_ROWSPEC);
		}

		layout.appendRow(FormSpecs.UNRELATED_GAP_ROWSPEC);
		builder.addSeparator("").at(CC.rc(layout.getRowCount(), 1));

		layout.appendRow(FormSpecs.PREF_ROWSPEC);
		builder.add(BasicComponentFactory.createCheckBox(systemRebootHolder, TextManager.get("reset.sysreboot"))).at(CC.rc(layout.getRowCount(), 1));

		layout.appendRow(FormSpecs.UNRELATED_GAP_ROWSPEC);
		layout.appendRow(FormSpecs.PREF_ROWSPEC);
		builder.add(buttonPanel).at(CC.rc(layout.getRowCount(), 1));

		add(builder.getPanel());
		pack();
	}

	@Override
	protected boolean verifyInput() {
		return true;
	}

	public ResetData getResetData()	{
		// Any value other than Boolean.TRUE, including null, counts as no reboot.
		boolean sysboot = Boolean.TRUE.equals(systemRebootHolder.getValue());
		ResetMode resetMode = (ResetMode) resetModeHolder.getValue();
		return new ResetData(resetMode, sysboot);
	}

	@Override
	public void tcpConnectionlost(TcpConnectionEvent e) {
		setVisible(false);
	}

	private final class ResetModeChangeHandler implements PropertyChangeListener {

		// wenn der ConfmasterClear-Button gedrückt wurde, darf der Systemreboot nicht möglich sein
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Switching between other modes keeps the box's checked state. Leaving
			// autocloneconfclear enables the box again, but it stays unchecked because it was
			// cleared on entry.
			boolean confClearSelected = ResetMode.autocloneconfclear.equals(evt.getNewValue());

			boolean systemRebootChecked = Boolean.TRUE.equals(systemRebootHolder.getValue());

			systemRebootHolder.setEnabled(!confClearSelected);
			systemRebootHolder.setValue(systemRebootChecked && !confClearSelected);
		}
	}

}
