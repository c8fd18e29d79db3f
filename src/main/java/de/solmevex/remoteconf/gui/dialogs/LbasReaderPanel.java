/*
 * Shows one checkbox per reader index 0 to 16, with index 0 as the internal reader and two LBus
 * groups of eight, and writes their states into an LBasX_Leser bean through setLeser. The
 * constructor sets every enabled box and its bean entry to selectAllReaders. Index 0 is disabled,
 * cleared and left without a listener when enabledInternal is false. Side buttons toggle all
 * readers or one LBus group, or copy the states from prev. getPanel returns the assembled panel
 * for a host dialog.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.factories.Paddings;
import com.jgoodies.forms.layout.FormLayout;

import de.solmevex.remoteconf.beans.LBasX_Leser;
import de.solmevex.remoteconf.gui.blockingtasks.LbasActionDownloadResult;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class LbasReaderPanel {

	// -- index of reader --
	private static final int
		LBUS1_MIN=1,	LBUS1_MAX=8,
		LBUS2_MIN=9,		LBUS2_MAX=16;

	/**
	 * Indexed directly by reader number, hence LBUS2_MAX+1 entries.
	 */
	private final JCheckBox[]	leserCheckbox;
	private final JPanel lbus1Panel, lbus2Panel;
	private final JPanel buttonPanel;
	private final JPanel panel;
	private final CheckboxListener	cbListener;
	private final ButtonListener	btnListener;
	private final LBasX_Leser bean;

	private final JButton btnAllSelect, btnAllLbus1, btnAllLbus2, btnPrevAkt;
	/**
	 * May be null; the restore button is then disabled, which keeps prev from being dereferenced.
	 */
	private final LBasX_Leser prev;

	public LbasReaderPanel(LBasX_Leser bean, boolean enabledInternal, boolean selectAllReaders, LBasX_Leser prev) {
		String mainColumnSpecs = "l:p,$rg,l:p,$rg,l:p,f:p:g";
		String mainRowSpecs = "p,$rg,p,$rg,p";

		String lbusColumnSpecs = "l:p,$rg,f:p:g";
		// Both LBus panels share this spec; it gives eight rows, which matches the eight readers
		// in each range.
		String lbusRowSpecs = calcRowSpecLBus();

		String buttonColumnSpecs = "f:p";
		String buttonRowSpecs = "p,$rg,p,$rg,p,$ug,p";
		this.bean = bean;
		this.prev = prev;

		cbListener = new CheckboxListener();
		btnListener = new ButtonListener();

		FormLayout layout = new FormLayout(mainColumnSpecs, mainRowSpecs);
		// Columns 1 and 3 are grouped so the two LBus panels get equal width.
		layout.setColumnGroups(new int[][]{{1, 3}});
		FormBuilder builder = FormBuilder.create().layout(layout);
		builder.border(Paddings.DIALOG);

		FormLayout lbus1Layout = new FormLayout(lbusColumnSpecs, lbusRowSpecs);
		FormBuilder lbus1Builder = FormBuilder.create().layout(lbus1Layout);
		lbus1Builder.border(Paddings.DIALOG);

		FormLayout lbus2Layout = new FormLayout(lbusColumnSpecs, lbusRowSpecs);
		FormBuilder lbus2Builder = FormBuilder.create().layout(lbus2Layout);
		lbus2Builder.border(Paddings.DIALOG);

		FormLayout buttonLayout = new FormLayout(buttonColumnSpecs, buttonRowSpecs);
		FormBuilder buttonBuilder = FormBuilder.create().layout(buttonLayout);
		buttonBuilder.border(Paddings.DIALOG);


		// add buttons
		int j = 1;
		btnAllSelect = new JButton(TextManager.get("lbas.rpanel.select_all"));
		btnAllSelect.addActionListener(btnListener);
		buttonBuilder.add(btnAllSelect).at(CC.xyw(1, j, 1));
		j += 2;

		// The button label is filled with the group's first and last reader number.
		btnAllLbus1 = new JButton(TextManager.get("lbas.rpanel.select_lbus", Integer.toString(LBUS1_MIN), Integer.toString(LBUS1_MAX)));
		btnAllLbus1.addActionListener(btnListener);
		buttonBuilder.add(btnAllLbus1).at(CC.xyw(1, j, 1));
		j += 2;

		btnAllLbus2 = new JButton(TextManager.get("lbas.rpanel.select_lbus", Integer.toString(LBUS2_MIN), Integer.toString(LBUS2_MAX)));
		btnAllLbus2.addActionListener(btnListener);
		buttonBuilder.add(btnAllLbus2).at(CC.xyw(1, j, 1));
		j += 2;

		btnPrevAkt = new JButton(TextManager.get("lbas.rpanel.select_prev"));
		btnPrevAkt.addActionListener(btnListener);
		// Enabled only when a previous selection exists.
		btnPrevAkt.setEnabled(prev != null);
		buttonBuilder.add(btnPrevAkt).at(CC.xyw(1, j, 1));
		j += 2;

		// add readers
		leserCheckbox = new JCheckBox[LBUS2_MAX+1];
		for (int i=0; i<=LBUS2_MAX; i++) {
			leserCheckbox[i] = new JCheckBox();
			leserCheckbox[i].setText(LbasActionDownloadResult.readerStr(i));
			// A disabled internal reader gets no listener, and its bean entry is not set here.
			if (i==0 && !enabledInternal) {
				leserCheckbox[i].setEnabled(false);
				leserCheckbox[i].setSelected(false);
			} else {
				leserCheckbox[i].setSelected(selectAllReaders);
				// Writes the bean now so it matches the initial boxes even if the user never
				// clicks.
				this.bean.setLeser(i, selectAllReaders);
				leserCheckbox[i].addActionListener(cbListener);
			}
		}

		j = 1;
		// internal reader
		builder.add(leserCheckbox[0]).at(CC.xyw(1, j, 1));
		j += 2;

		// lbus 1
		int lbus1Row = 1;
		for (int i = LBUS1_MIN; i<=LBUS1_MAX; i++) {
			lbus1Builder.add(leserCheckbox[i]).at(CC.xyw(1, lbus1Row, 1));
			lbus1Row += 2;
		}

		int lbus2Row = 1;
		for (int i = LBUS2_MIN; i<=LBUS2_MAX; i++) {
			// LBus 2 boxes go into column 3 of their own layout, leaving its column 1 empty.
			lbus2Builder.add(leserCheckbox[i]).at(CC.xyw(3, lbus2Row, 1));
			lbus2Row += 2;
		}

		lbus1Panel = lbus1Builder.build();
		lbus1Panel.setBorder(BorderFactory.createTitledBorder("LBus 1"));
		lbus2Panel = lbus2Builder.build();
		lbus2Panel.setBorder(BorderFactory.createTitledBorder("LBus 2"));
		buttonPanel = buttonBuilder.build();

		builder.add(lbus1Panel).at(CC.xyw(1, j, 1));
		builder.add(lbus2Panel).at(CC.xyw(3, j, 1));
		// The button panel spans rows 1 to 3 of column 5, beside both LBus panels.
		builder.add(buttonPanel).at(CC.xywh(5, 1, 1, 3));	//column, row, width, height

		panel = builder.build();
		panel.setBorder(BorderFactory.createTitledBorder(TextManager.get("lbas.rpanel.title")));
	}

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * For LBUS1_MAX 8 this appends "p,$rg," seven times and then "p", so boxes land on rows 1, 3,
	 * … 15.
	 */
	private static String calcRowSpecLBus() {
		StringBuilder sb = new StringBuilder();
		for (int i=1; i<=LBUS1_MAX; i++) {
			if (i==LBUS1_MAX)
				sb.append("p");
			else
				sb.append("p,$rg,");
		}
		return sb.toString();
	}


	private class CheckboxListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Any click resyncs all seventeen bean entries, including a disabled index 0, which is
			// written as false.
			for (int i=0; i<=LBUS2_MAX; i++)
				bean.setLeser(i, leserCheckbox[i].isSelected());
		}
	}

	private class ButtonListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == btnAllSelect) {
				// Starting at LBUS1_MIN-1, index 0, includes the internal reader in "select all".
				int min = LBUS1_MIN-1;
				int max = LBUS2_MAX;
				switchButtons(min, max);
			}

			if (e.getSource() == btnAllLbus1) {
				int min = LBUS1_MIN;
				int max = LBUS1_MAX;
				switchButtons(min, max);
			}

			if (e.getSource() == btnAllLbus2) {
				int min = LBUS2_MIN;
				int max = LBUS2_MAX;
				switchButtons(min, max);
			}

			if (e.getSource() == btnPrevAkt) {
				// Only enabled boxes take prev's state, so a disabled internal reader stays
				// cleared.
				for (int i=0; i<=LBUS2_MAX; i++) {
					if (leserCheckbox[i].isEnabled()) {
						leserCheckbox[i].setSelected(prev.getLeser(i));
						bean.setLeser(i, leserCheckbox[i].isSelected());
					}
				}
			}
		}

		private void switchButtons(int min, int max) {
			// prüfe alle checkboxen für minIndex, maxIndex!
			// wenn alle selectiert dann deselect ALL, abenregefalls select ALL
			boolean allSelected = true;

			for (int i=min; i<=max; i++)
				if (leserCheckbox[i].isEnabled())
					allSelected = allSelected && leserCheckbox[i].isSelected();

			// Example: if boxes 1 to 8 are all selected they are all cleared; if any enabled one
			// is unselected, all are selected. Disabled boxes are skipped in both the check and
			// the update.
			boolean newState = !allSelected;
			for (int i=min; i<=max; i++) {
				if (leserCheckbox[i].isEnabled()) {
					leserCheckbox[i].setSelected(newState);
					bean.setLeser(i, leserCheckbox[i].isSelected());
				}
			}
		}
	}
}
