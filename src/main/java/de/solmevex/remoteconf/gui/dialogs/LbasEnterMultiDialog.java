/*
 * Collects several reader actions into one LBusAction with version "1.1" so they can be run as a
 * batch. The add button first opens a chooser for the action kind, then one of four setup dialogs,
 * which appends its action to the shared list. Each confirmed setup dialog also hands back its
 * reader selection, and that selection is the starting point for the next setup dialog. After a
 * confirmed choice the table is rebuilt from the list. Each row shows description, detail and a
 * compact reader string. verifyInput refuses fewer than two actions, and getData returns the built
 * LBusAction.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.factories.CC;

import de.solmevex.remoteconf.beans.LBasX_Leser;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.LBusAction;
import de.solmevex.remoteconf.beans.lba.Reader;
import de.solmevex.remoteconf.beans.lba.Readers;
import de.solmevex.remoteconf.datatype.LBasFeature;
import de.solmevex.remoteconf.datatype.LbasActionData;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.tables.UneditTableModel;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class LbasEnterMultiDialog extends AbstractDialog {
	/**
	 * Row 3 holds the table, row 5 the add button and row 13 the button panel; rows 7 to 11 are
	 * not filled by this class.
	 */
	private static final String ROW_SPEC = "p,$ug,p,$rg,p,$rg,p,$rg,p,$rg,p,$ug,p";
	private static final String COLUMN_SPEC = "l:p";


	/**
	 * The add button refuses to open a chooser when the list holds exactly this many actions.
	 */
	private static final int MAX_LBAS_SIZE = 99;
	/**
	 * verifyInput rejects the dialog while the list holds fewer actions than this.
	 */
	private static final int MIN_LBAS_SIZE = 2;

	/**
	 * Reader selection from the most recently confirmed setup dialog, passed to the next one for
	 * its restore button; it holds the constructor's value, possibly null, until a setup dialog is
	 * confirmed.
	 */
	private LBasX_Leser prev;
	private boolean selectAllReaders;
	/**
	 * Text keys for the three table headers; their order must match the three cells built per row
	 * in updateTableUI.
	 */
	private final String[]			COLUMN_IDENT	= {"lbas.action", "lbas.detail", "lbas.readers"};
	private final JTable table;

	private AddActionButtonListener addActionButtonListener;
	private JButton	btnAddAction;
	private LBusAction action;
	private UneditTableModel dm;
	private Vector<String> trans;
	private final LBasFeature feature;

	public LbasEnterMultiDialog(Window owner, LBasFeature feature, LBasX_Leser prev, boolean selectAllReaders) {
		super(owner, TextManager.get("lbas.enter.multiple.title"), COLUMN_SPEC, ROW_SPEC, TextManager.get("lbas_multi.execute"));

		this.prev = prev;
		this.feature = feature;
		this.selectAllReaders = selectAllReaders;

		// The setup dialogs append directly to this list, so the table, verifyInput and getData
		// all see the same instance.
		action = new LBusAction();
		action.setVersion("1.1");
		List<Action> actionlist = new ArrayList<>();
		action.setAction(actionlist);

		// Must run before updateTableUI, which takes its column names from trans.
		setText();

		addActionButtonListener = new AddActionButtonListener();

		dm = new UneditTableModel();

		table = new JTable(dm);
		// With the list still empty, this yields a table showing only its header.
		updateTableUI();

		JScrollPane jScrollPane = new JScrollPane(table);
		builder.add(jScrollPane).at(CC.rcw(3, 1, 1));
		table.getTableHeader().setVisible(true);
		table.setFillsViewportHeight(true);
		jScrollPane.setPreferredSize(new Dimension(852, 400));

		// --== add panel ==--
		int j = 5;
		btnAddAction = new JButton(TextManager.get("lbas.enter.multiple.add"));
		btnAddAction.addActionListener(addActionButtonListener);
		builder.add(btnAddAction).at(CC.xyw(1, j, 1));


		j += 2;
		// The button panel sits in row 13 and spans every column of the layout.
		builder.add(buttonPanel).at(CC.xyw(1, 13, layout.getColumnCount()));

		getContentPane().add(builder.getPanel());
		pack();	// must be after(!) all componets are added
	}

	/**
	 * Rebuilds all rows from the action list on each call, replacing both the data and the column
	 * names of the model.
	 */
	private void updateTableUI() {
		Vector<Vector<String>> allDataVector = new Vector<>();

		for (Action a : action.getAction()) {
			Vector<String> elem = new Vector<>();
			elem.add(a.getDescriptionX());
			elem.add(a.getDetail());
			elem.add(getReaderString(a));

			allDataVector.add(elem);
		}

		dm.setDataVector(allDataVector, getText());
	}

	/**
	 * Joins reader addresses, merging runs where each address is exactly one more than the one
	 * before; for example addresses 0,1,2,3,5,7,8 give "<internal>, 1-3, 5, 7-8". An empty reader
	 * list gives an empty string.
	 */
	private String getReaderString(Action a) {
		StringBuilder sb = new StringBuilder();
		Readers rl = a.getReaders();
		int startRange = -1;
		int prevReader = -1;
		for (int i=0; i < rl.getReader().size(); i++) {
			Reader r = rl.getReader().get(i);
			boolean last = i == rl.getReader().size() - 1;

			int rAddr = r.getAddress();
			// Address 0 is shown with the translated internal-reader label instead of a number.
			if (rAddr == 0) {
				sb.append(TextManager.get("lbas_internal"));
				if (!last)
					sb.append(", ");
			} else {
				// On the last element any pending run is written out together with this address.
				if (last) {
					// A single non-zero reader is printed as its bare address.
					if (prevReader == -1) {
						sb.append(rAddr);
					} else if (rAddr != prevReader+1) {
						if (startRange != -1 && startRange != prevReader)
							sb.append(startRange + "-" + prevReader);
						else
							sb.append(prevReader);
						sb.append(", ");
						sb.append(rAddr);
					} else {
						// The last address extends the run: with startRange 7 and prevReader 7,
						// address 8 gives "7-8".
						sb.append(startRange + "-" + rAddr);
					}
				} else {	// not last one
					// The first non-zero address opens a run without writing anything yet.
					if (prevReader == -1) {
						startRange = rAddr;
						prevReader = rAddr;
					} else if (rAddr != prevReader+1) {
						if (startRange != -1 && startRange != prevReader)
							sb.append(startRange + "-" + prevReader);
						else
							sb.append(prevReader);
						sb.append(", ");
						startRange = rAddr;
						prevReader = rAddr;
					} else {
						// The address continues the run, so only its end moves.
						prevReader = rAddr;
					}
				}
			}
		}
		return sb.toString();
	}


	private void setText() {
		trans = new Vector<>();
		for(int i=0; i<COLUMN_IDENT.length; i++)
			trans.add(TextManager.get( COLUMN_IDENT[i] ));
	}

	private Vector<String> getText() {
		return trans;
	}

	public LBusAction getData() {
		return action;
	}

	@Override
	protected boolean verifyInput() {
		// The error message receives the minimum as its parameter.
		if (action.getAction().size() < MIN_LBAS_SIZE) {
			String sSize = Integer.toString(LbasEnterMultiDialog.MIN_LBAS_SIZE);
			MessageBox.showError("lbas.choose.err.minsize", new String[]{sSize});
			return false;
		}

		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}

	/**
	 * Opens the firmware setup dialog; on confirmation it appends its action and remembers its
	 * reader selection. The setup dialog is disposed in either case.
	 */
	private boolean actionFW() {
		LbasSetup_RfwExecDialog setupDialog = new LbasSetup_RfwExecDialog(this, selectAllReaders, prev, "lbas.enter.multiple.add2");
		boolean enteredValidDataAndPressedOkButton = setupDialog.showDialog(this);
		if (enteredValidDataAndPressedOkButton) {
			setupDialog.addAction(action.getAction());
			// prev changes only on confirmation, so a cancelled setup dialog keeps the earlier
			// selection.
			prev = setupDialog.getReaderSelection();
		}
		setupDialog.dispose();

		return enteredValidDataAndPressedOkButton;
	}

	/**
	 * Same flow as actionFW for card configuration, whose reader panel allows the internal reader.
	 */
	private boolean actionParcard() {
		LbasSetup_ParCardCfgDialog setupDialog = new LbasSetup_ParCardCfgDialog(this, selectAllReaders, prev, "lbas.enter.multiple.add2");
		boolean enteredValidDataAndPressedOkButton = setupDialog.showDialog(this);
		if (enteredValidDataAndPressedOkButton) {
			setupDialog.addAction(action.getAction());
			prev = setupDialog.getReaderSelection();
		}
		setupDialog.dispose();

		return enteredValidDataAndPressedOkButton;
	}

	/**
	 * Same flow as actionFW for key transfer, whose reader panel disables the internal reader.
	 */
	private boolean actionKey() {
		LbasSetup_KeyTransDialog setupDialog = new LbasSetup_KeyTransDialog(this, selectAllReaders, prev, "lbas.enter.multiple.add2");
		boolean enteredValidDataAndPressedOkButton = setupDialog.showDialog(this);
		if (enteredValidDataAndPressedOkButton) {
			setupDialog.addAction(action.getAction());
			prev = setupDialog.getReaderSelection();
		}
		setupDialog.dispose();

		return enteredValidDataAndPressedOkButton;
	}

	/**
	 * Same flow as actionFW for the parameter-download setup dialog.
	 */
	private boolean actionParam() {
		LbasSetup_ParDLDialog setupDialog = new LbasSetup_ParDLDialog(this, selectAllReaders, prev, "lbas.enter.multiple.add2");
		boolean enteredValidDataAndPressedOkButton = setupDialog.showDialog(this);
		if (enteredValidDataAndPressedOkButton) {
			setupDialog.addAction(action.getAction());
			prev = setupDialog.getReaderSelection();
		}
		setupDialog.dispose();

		return enteredValidDataAndPressedOkButton;
	}


	private class AddActionButtonListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == btnAddAction) {
				// The check is for equality, so the list is blocked once it reaches the limit
				// through this button.
				if (action.getAction().size() == MAX_LBAS_SIZE) {
					MessageBox.showError("lbas.choose.err.maxsize");
					return;
				}

				LbasChooseMultiDialog setupDialog = new LbasChooseMultiDialog(LbasEnterMultiDialog.this, feature);
				boolean validAndOK = setupDialog.showDialog(LbasEnterMultiDialog.this);
				// The chosen kind is read before the OK check but is only used when the chooser
				// was confirmed.
				LbasActionData.LbasActions xdata = setupDialog.getData();
				if (validAndOK) {
                    // Kinds without a case here add nothing.
                    switch (xdata) {
                        case rfwdlexecute:
                            LbasEnterMultiDialog.this.actionFW();
                            break;
                        case rcardcfg:
                            LbasEnterMultiDialog.this.actionParcard();
                            break;
                        case rkeytrans:
                            LbasEnterMultiDialog.this.actionKey();
                            break;
                        case rparadlexecute:
                            LbasEnterMultiDialog.this.actionParam();
                            break;
                        default:
                            break;
                    }
                    // Runs after any confirmed choice, even when the setup dialog was then
                    // cancelled; the table is simply redrawn unchanged in that case.
                    updateTableUI();
				}
			}
		}
	}

}
