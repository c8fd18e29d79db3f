/*
 * Builds the setup dialog for a card configuration action: a reader panel with the internal reader
 * enabled, plus unlock and lock radio buttons bound to one value holder. Each action event
 * reaching this dialog copies the chosen value and its translated label into the bean through
 * setParam. verifyInput accepts only when the bean's validation has no errors. addAction appends
 * an action generated by the bean with the given id.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.beans.LBasX_Leser;
import de.solmevex.remoteconf.beans.LBasX_ParCard;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JRadioButton;

public final class LbasSetup_ParCardCfgDialog extends AbstractLbasSetupDialog {
	private final LBasX_ParCard	bean = new LBasX_ParCard();

	/**
	 * Starts as null, so neither radio button is selected at first.
	 */
	private ValueModel	actionHolder;
	private final JRadioButton rb1, rb2;


	public LbasSetup_ParCardCfgDialog(Window owner, boolean selectAllReaders, LBasX_Leser prev, String okTxt) {
		// Row 1 holds the label, row 3 the reader panel, row 5 the radio buttons and row 7 the
		// buttons.
		super(owner, TextManager.get("lbas_actionconf.title"), "l:p,$rg,f:p:g,f:p:g", "p,$ug,p,$ug,p,$rg,p", TextManager.get(okTxt));

		JLabel jAction = new JLabel(TextManager.get("lbas.choose.rcardcfg"));
		int j = 1;
		builder.add(jAction).at(CC.xyw(1, j, layout.getColumnCount()));
		j += 2;

		// true keeps the internal reader selectable for this action.
		LbasReaderPanel lbPanel = new LbasReaderPanel(bean.getLeserModel(), true, selectAllReaders, prev);
		builder.add(lbPanel.getPanel()).at(CC.xyw(1, j, layout.getColumnCount()));


		// unlock / lock radio-buttons
		actionHolder = new ValueHolder(null);

		// Each radio button is selected while the holder equals its value, and choosing it stores
		// that value in the holder.
		rb1 = BasicComponentFactory.createRadioButton(actionHolder, "unlock", TextManager.get("lbas.choose.rcardcfg.unlock"));
		// The dialog listens itself so actionPerformed pushes the choice into the bean.
		rb1.addActionListener(this);
		rb2 = BasicComponentFactory.createRadioButton(actionHolder, "lock",   TextManager.get("lbas.choose.rcardcfg.lock"));
		rb2.addActionListener(this);

		j+=2;
		builder.add(rb1).at(CC.xyw(1, j, 1));
		builder.add(rb2).at(CC.xyw(3, j, 1));

		j+=2;
		builder.add(buttonPanel).at(CC.xyw(1, j, layout.getColumnCount()));

		getContentPane().add(builder.getPanel());
		pack();	// must be after(!) all componets are added
	}


	@Override
	protected boolean verifyInput() {
		ValidationResult result = new ValidationResult();
		result.addAllFrom(bean.validate());
		if (result.hasErrors()) {
			MessageBox.showError(result.getMessagesText(), true);
		}

		return !result.hasErrors();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);

		// get currentCmd type from actionHolder
		String val = (String)actionHolder.getValue();
		String desc = null;
		// A null value passes as null with a null description; any value other than "unlock" gets
		// the lock label.
		if (val != null)
			desc = val.equals("unlock") ? TextManager.get("lbas.choose.rcardcfg.unlock") : TextManager.get("lbas.choose.rcardcfg.lock");
		bean.setParam(val, desc);
	}

	@Override
	protected void addAction(List<Action> actionlist, int id) {
		// The bean builds the action from its reader selection and the parameter set through
		// setParam.
		Action a = bean.generaeteAction(id);
		actionlist.add(a);
	}

	public LBasX_Leser getReaderSelection() {
		return bean.getLeserModel();
	}
}
