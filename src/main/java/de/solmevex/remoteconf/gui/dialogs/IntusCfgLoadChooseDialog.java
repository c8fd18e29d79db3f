/*
 * Asks which of up to three configuration parts (reader, lbus, tcl) to load. A checkbox exists
 * only when its add flag is set. Its enable flag both pre-selects and enables it, so a part that
 * is added but not enabled appears unchecked and locked. Every click copies all three states into
 * the bean through updateBean. verifyInput rejects a choice with nothing selected, and getData
 * hands back the bean.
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

public final class IntusCfgLoadChooseDialog extends AbstractDialog {
	
	/**
	 * Null when the matching add flag was false. updateBean treats a null box as not selected.
	 */
	private final JCheckBox readerCheckbox;
	private final JCheckBox lbusCheckbox;
	private final JCheckBox tclCheckbox;
	private IntusCfgContent bean = new IntusCfgContent();
	private final ActionListener mylistener = new MyListener();

	public IntusCfgLoadChooseDialog(Window owner, boolean add_reader, boolean add_lbus, boolean add_tcl, boolean enable_reader, boolean enable_lbus, boolean enable_tcl) {
		super(owner, TextManager.get("icfg_load.choose.title"), "l:p,$rg,f:p:g,f:p:g", "p,$ug,p,$rg,p,$rg,p,$ug,p", TextManager.get("common.next"));

		final JLabel label = new JLabel(TextManager.get("icfg_load.choose.msg"));
		builder.add(label).at(CC.xyw(1, 1, layout.getColumnCount()));

		// rc is the next free content row. It starts below the message in row 3 and steps by 2 to
		// skip gap rows. With all three parts added, the boxes land in rows 3, 5 and 7 and the
		// buttons in row 9. With only lbus added, lbus is in row 3 and the buttons are in row 5.
		int rc = 3;

		if (add_reader) {
			readerCheckbox = new JCheckBox(TextManager.get("tab.terminalinternalreaderconfig"));
			readerCheckbox.addActionListener(mylistener);
			readerCheckbox.setSelected(enable_reader);
			readerCheckbox.setEnabled(enable_reader);
			builder.add(readerCheckbox).at(CC.xyw(1, rc, 1));
			rc+=2;
		}
		else readerCheckbox = null;

		if (add_lbus) {
			lbusCheckbox = new JCheckBox(TextManager.get("tab.terminallbusconfig"));
			lbusCheckbox.addActionListener(mylistener);
			lbusCheckbox.setSelected(enable_lbus);
			lbusCheckbox.setEnabled(enable_lbus);
			builder.add(lbusCheckbox).at(CC.xyw(1, rc, 1));
			rc+=2;
		}
		else lbusCheckbox = null;

		if (add_tcl) {
			tclCheckbox = new JCheckBox(TextManager.get("tab.terminaltclparamconfig"));
			tclCheckbox.addActionListener(mylistener);
			tclCheckbox.setSelected(enable_tcl);
			tclCheckbox.setEnabled(enable_tcl);
			builder.add(tclCheckbox).at(CC.xyw(1, rc, 1));
			rc+=2;
		}
		else tclCheckbox = null;

		// Syncs the bean with the pre-selection, so getData is correct even if the user never
		// clicks a box.
		updateBean();

		builder.add(buttonPanel).at(CC.xyw(1, rc, layout.getColumnCount()));

		getContentPane().add(builder.getPanel());

		pack();
		// Focus is requested after pack() so that the OK button is already laid out when it takes
		// focus.
		buttonOk.requestFocus();
	}

	public IntusCfgContent getData() {
		return bean;
	}

	@Override
	protected boolean verifyInput() {
		// Reads the bean rather than the boxes, so parts that were never added count as
		// unselected.
		final boolean any = bean.isReader() || bean.isLbus() || bean.isTcl();
		if (!any) {
			MessageBox.showError("icfg_load.choose.err.empty");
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

		// The null checks cover parts whose checkbox was never created.
		bean.setReader(readerCheckbox!=null && readerCheckbox.isSelected());
		bean.setLbus(lbusCheckbox!=null && lbusCheckbox.isSelected());
		bean.setTcl(tclCheckbox!=null && tclCheckbox.isSelected());

	}
}
