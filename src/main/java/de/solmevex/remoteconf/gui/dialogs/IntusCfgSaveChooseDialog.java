/*
 * Asks which configuration parts (reader, lbus, tcl) to save. A checkbox is shown only for a part
 * whose enable flag is true, and it starts checked. Each click copies all three states into the
 * bean through updateBean. verifyInput refuses to continue with nothing selected, and getData
 * returns that bean.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.factories.CC;

import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.icfg.IntusCfgContent;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public final class IntusCfgSaveChooseDialog extends AbstractDialog {

	/**
	 * Null when the part is not enabled, and such a part is always saved as false.
	 */
	private final JCheckBox readerCheckbox;
	private final JCheckBox lbusCheckbox;
	private final JCheckBox tclCheckbox;
	private IntusCfgContent bean = new IntusCfgContent();
	private final ActionListener mylistener = new MyListener();

	public IntusCfgSaveChooseDialog(Window owner, boolean enable_reader, boolean enable_lbus, boolean enable_tcl) {
		super(owner, TextManager.get("icfg_save.choose.title"), "l:p,$rg,f:p:g,f:p:g", "p,$ug,p,$rg,p,$rg,p,$ug,p", TextManager.get("common.next"));

		final JLabel label = new JLabel(TextManager.get("icfg_save.choose.msg"));
		builder.add(label).at(CC.xyw(1, 1, layout.getColumnCount()));

		// rc starts at content row 3 under the message and skips each gap row by adding 2. With
		// only reader and tcl enabled, they take rows 3 and 5 and the buttons take row 7.
		int rc = 3;

		if (enable_reader) {
			readerCheckbox = new JCheckBox(TextManager.get("tab.terminalinternalreaderconfig"));
			// Every box shown starts selected and stays enabled, so the default is to save all
			// available parts.
			readerCheckbox.setSelected(true);
			readerCheckbox.addActionListener(mylistener);
			builder.add(readerCheckbox).at(CC.xyw(1, rc, 1));
			rc+=2;
		}
		else readerCheckbox = null;

		if (enable_lbus) {
			lbusCheckbox = new JCheckBox(TextManager.get("tab.terminallbusconfig"));
			lbusCheckbox.setSelected(true);
			lbusCheckbox.addActionListener(mylistener);
			builder.add(lbusCheckbox).at(CC.xyw(1, rc, 1));
			rc+=2;
		}
		else lbusCheckbox = null;

		if (enable_tcl) {
			tclCheckbox = new JCheckBox(TextManager.get("tab.terminaltclparamconfig"));
			tclCheckbox.setSelected(true);
			tclCheckbox.addActionListener(mylistener);
			builder.add(tclCheckbox).at(CC.xyw(1, rc, 1));
			rc+=2;
		}
		else tclCheckbox = null;

		// Brings the bean in line with the initial all-selected state before any click happens.
		updateBean();

		builder.add(buttonPanel).at(CC.xyw(1, rc, layout.getColumnCount()));

		getContentPane().add(builder.getPanel());

		pack();
		buttonOk.requestFocus();
	}

	public IntusCfgContent getData() {
		return bean;
	}

	@Override
	protected boolean verifyInput() {
		// A part with no checkbox was set false in the bean, so it cannot satisfy this check.
		final boolean any = bean.isReader() || bean.isLbus() || bean.isTcl();
		if (!any) {
			// The error message is shown and false is returned, so the dialog does not accept an
			// empty selection.
			MessageBox.showError("icfg_save.choose.err.empty");
			return false;
		}
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}

	private class MyListener implements ActionListener {
		@Override public void actionPerformed(ActionEvent e) {
			updateBean();
		}
	}

	private void updateBean() {

		// The null checks stand in for parts that were never offered.
		bean.setReader(readerCheckbox!=null && readerCheckbox.isSelected());
		bean.setLbus(lbusCheckbox!=null && lbusCheckbox.isSelected());
		bean.setTcl(tclCheckbox!=null && tclCheckbox.isSelected());

	}
}
