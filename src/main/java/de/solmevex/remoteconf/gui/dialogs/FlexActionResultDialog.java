/*
 * Reports the outcome of one flex action: an info or error icon chosen by the success flag, the
 * message text, a read-only two-column table, and an OK button. The table holds one row (the
 * action description and its status) when the error map carries an action, and no rows otherwise.
 * Columns are packed to their content after the table is in the layout, and the window is packed
 * last.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.factories.Paddings;

import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.gui.blockingtasks.FlexErrorMap;
import de.solmevex.remoteconf.gui.tables.UneditTableModel;
import de.solmevex.remoteconf.tools.JTableHelper;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class FlexActionResultDialog extends AbstractDialog {

    /**
     * Filled in field by field by the caller. errorMap may be null, which yields an empty table,
     * and msg2 is the text shown next to the icon.
     */
    public static class FlexActionResultDialogData {

            public String command;
            public String msg2;
            public FlexErrorMap errorMap;
            public boolean success;
    }
    /**
     * Header texts for the action and state columns. Their length also fixes the width of each
     * table row.
     */
    private final String[] COLUMN_NAMES = {TextManager.get("lbas.action"), TextManager.get("common.state")};
    private final JTable table;

    public FlexActionResultDialog(Window owner, String title, FlexActionResultDialogData data) {
            // Message and icon go in row 1, the table in row 5 and the buttons in row 7. Column 3
            // grows to take extra width.
            super(owner, TextManager.get(title), "p,$ug,p:grow:fill", "p,$ug,p,$rg,p,$ug,p,$ug,p", TextManager.get("common.ok"));

            // totalSize is the row count: 1 when the map holds an action, 0 otherwise. The array
            // is sized before it is filled.
            int totalSize = 0;
            FlexErrorMap emap = data.errorMap;

            if (emap != null && emap.getAction() != null) {
                    totalSize++;
            }

            //set table
            Object[][] tableData = new Object[totalSize][COLUMN_NAMES.length];

            int tbIdx = 0;
            if (emap != null && emap.getAction() != null) {

                    //set Action
                    Action action = emap.getAction();
                    String astr;
                    astr = action.getDescription();
                    // One row is built from the action's description and the map's status, in
                    // header order.
                    tableData[tbIdx++] = new Object[]{astr, emap.getStatus()};
            }
            table = new JTable(new UneditTableModel(tableData, COLUMN_NAMES));

            // The two branches differ only in the icon. The message label sits in the same place
            // in both.
            if (data.success) {
                    JLabel label = new JLabel(Resources.getIcon("/img/info32x32.png"));
                    builder.add(label).at(CC.rc(1, 1));
                    builder.addLabel(data.msg2).at(CC.rc(1, 3));
            } else {
                    JLabel label = new JLabel(Resources.getIcon("/img/error32x32.png"));
                    builder.add(label).at(CC.rc(1, 1));
                    builder.addLabel(data.msg2).at(CC.rc(1, 3));
            }

            JScrollPane jScrollPane = new JScrollPane(table);
            builder.add(jScrollPane).at(CC.rcw(5, 1, 3));

            table.getTableHeader().setVisible(true);
            table.setFillsViewportHeight(true);

            // A fixed preferred size of 630 by 100 keeps the table area visible even with no row
            // or a single row, because pack() uses it.
            jScrollPane.setPreferredSize(new Dimension(630, 100));   //set size for visibly scrollpane
            ButtonBarBuilder bbBuilder = new ButtonBarBuilder();
            bbBuilder.addButton(buttonOk);
            bbBuilder.border(Paddings.EMPTY);
            builder.add(bbBuilder.getPanel()).at(CC.rcw(7, 1, 3));

            add(builder.getPanel());

            // Pressing Enter anywhere in the dialog triggers OK.
            getRootPane().setDefaultButton(buttonOk);

            // Each column is sized to its widest content with a margin argument of 2. This has to
            // run after the table model is set.
            for (int col = 0; col < table.getColumnCount(); col++) {
                    JTableHelper.packColumn(table, col, 2);
            }

            pack();
    }

    @Override
    protected boolean verifyInput() {
            return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
    }
}
