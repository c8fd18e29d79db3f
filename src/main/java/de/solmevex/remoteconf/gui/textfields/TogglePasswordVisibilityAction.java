package de.solmevex.remoteconf.gui.textfields;

import de.solmevex.remoteconf.tools.PasswordFieldEchoCharHelper;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;

/**
 * Action, die die Sichtbarkeit des Passworttextes umschaltet
 */
public final class TogglePasswordVisibilityAction extends AbstractAction {
	
	private final JPasswordField target;

	/**
	 * Erzeugt eine Aktion, durch die die Klartextanzeige ein-/ausgeschaltet werden kann
	 * @param target Das Ziel-Textfeld
	 */
	public TogglePasswordVisibilityAction(JPasswordField target) {
		this(target, "label.showpassword");
	}

	public TogglePasswordVisibilityAction(JPasswordField target, String captionKey) {
		super(TextManager.get(captionKey));
		this.target = target;
		// The field starts hidden, matching an unchecked checkbox.
		setPasswordVisible(false);
	}
	
	/**
	 * Ändert die Sichtbarkeit
	 * @param visible false: verberge Passworttext
	 */
	public void setPasswordVisible(boolean visible) {
		// An echo char of 0 shows plain text; any other char masks each typed character.
		target.setEchoChar(visible ? PasswordFieldEchoCharHelper.SHOWCHAR : PasswordFieldEchoCharHelper.HIDECHAR);
		// Copy&Paste abschalten für ein Passwort, wenn es nicht sichtbar ist
		target.putClientProperty("JPasswordField.cutCopyAllowed", visible);
	}

	/**
	 * Handler, der aufgerufen wird, wenn die Action ausgeführt wird
	 */
	public void actionPerformed(ActionEvent e) {
		
		// Wenn die Checkbox ausgewählt ist, dann passwort sichtbar machen und umgekehrt
		JCheckBox checkBox = (JCheckBox)e.getSource();
		// The event source must be a JCheckBox; its selection state decides visibility.
		setPasswordVisible(checkBox.isSelected());
		
	}
}
