/*
 * Builds the setup dialog for a key-transfer action: a title label, a reader panel bound to the
 * bean's reader model, and the button panel. verifyInput accepts only when the bean's validation
 * has no errors; addAction appends an action generated by the bean with the given id.
 * getReaderSelection returns the same reader model the panel writes into.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.beans.LBasX_KeyTransfer;
import de.solmevex.remoteconf.beans.LBasX_Leser;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Window;
import java.util.List;

import javax.swing.JLabel;

public final class LbasSetup_KeyTransDialog extends AbstractLbasSetupDialog {

	private final LBasX_KeyTransfer bean = new LBasX_KeyTransfer();

	public LbasSetup_KeyTransDialog(Window owner, boolean selectAllReaders, LBasX_Leser prev, String okTxt) {
		// Row 1 holds the label, row 3 the reader panel and row 5 the buttons.
		super(owner, TextManager.get("lbas_actionconf.title"), "l:p,$rg,f:p:g,f:p:g", "p,$ug,p,$ug,p", TextManager.get(okTxt));

		JLabel jAction = new JLabel(TextManager.get("lbas.choose.rkeytrans"));
		int j = 1;
		builder.add(jAction).at(CC.xyw(1, j, layout.getColumnCount()));
		j += 2;

		// false disables the internal reader for this action.
		LbasReaderPanel lbPanel = new LbasReaderPanel(bean.getLeserModel(), false, selectAllReaders, prev);
		builder.add(lbPanel.getPanel()).at(CC.xyw(1, j, layout.getColumnCount()));
		j += 2;

		builder.add(buttonPanel).at(CC.xyw(1, j, layout.getColumnCount()));

		getContentPane().add(builder.getPanel());
		pack();	// must be after(!) all componets are added
	}

	@Override
	protected boolean verifyInput() {
		ValidationResult result = new ValidationResult();
		result.addAllFrom(bean.validate());
		// Only errors block the dialog; a result with just warnings is neither shown nor blocking.
		if (result.hasErrors()) {
			MessageBox.showError(result.getMessagesText(), true);
		}

		return !result.hasErrors();
	}

	@Override
	protected void addAction(List<Action> actionlist, int id) {
		Action a = bean.generaeteAction(id);
		actionlist.add(a);
	}

	/**
	 * Returns the live model the panel edits, which the caller keeps as its next previous
	 * selection.
	 */
	public LBasX_Leser getReaderSelection() {
		return bean.getLeserModel();
	}
}
