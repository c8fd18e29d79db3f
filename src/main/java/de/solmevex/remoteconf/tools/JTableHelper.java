package de.solmevex.remoteconf.tools;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Static helpers for JTable.
 */
public final class JTableHelper {

    private JTableHelper() {
    }

    /**
     * Sets the preferred width of a column (view index) to the widest of its header and cells,
     * plus margin pixels on each side.
     */
    public static void packColumn(JTable table, int column, int margin) {
        TableColumn tableColumn = table.getColumnModel().getColumn(column);

        TableCellRenderer renderer = tableColumn.getHeaderRenderer();
        if (renderer == null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        Component comp = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, 0, 0);
        int width = comp.getPreferredSize().width;

        for (int row = 0; row < table.getRowCount(); row++) {
            renderer = table.getCellRenderer(row, column);
            comp = renderer.getTableCellRendererComponent(table, table.getValueAt(row, column), false, false, row, column);
            width = Math.max(width, comp.getPreferredSize().width);
        }

        tableColumn.setPreferredWidth(width + 2 * margin);
    }
}
