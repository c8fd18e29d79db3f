/*
 * Shows the devices for which a pack action failed, in a sorted two-column table of serial number
 * and error text taken from a DeviceErrorHashMap. A button copies the table's contents as plain
 * text to the system clipboard.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.factories.CC;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.blockingtasks.DeviceErrorHashMap;
import de.solmevex.remoteconf.gui.tables.UneditTableModel;
import de.solmevex.remoteconf.tools.JTableHelper;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.lang3.SystemUtils;

public class PackActionPartialFailureDialog extends AbstractDialog {

	private final String[] COLUMN_NAMES = new String[] {TextManager.get("common.device"),TextManager.get("common.error")};
	private final JTable table;
	private final JButton clipboardButton = new JButton(TextManager.get("button.clipboardcopy"));
	private final DeviceErrorHashMap deviceErrorHashMap;

	public PackActionPartialFailureDialog(Window owner, String title, DeviceErrorHashMap deviceErrorHashMap) {
		super(owner, TextManager.get(title), "p,$ug,p:grow:fill", "p,$ug,p,$rg,p,$ug,p", TextManager.get("common.ok"));

		this.deviceErrorHashMap = deviceErrorHashMap;

		List<IntusDevice> erroneousDevices = deviceErrorHashMap.getErroneousDevices();
		// Each row is filled from getErroneousDevices. An empty list gives a table with no rows.
		Object[][] tableData = new Object[erroneousDevices.size()][2];

		for (int device_index = 0; device_index < erroneousDevices.size(); device_index++) {
			tableData[device_index] = new Object[] { erroneousDevices.get(device_index).getSerial(), deviceErrorHashMap.get(erroneousDevices.get(device_index)) };
		}

		table = new JTable(new UneditTableModel(tableData, COLUMN_NAMES));
		table.setAutoCreateRowSorter(true);
		// Toggling once switches the sorter on column 0, the serial number, from unsorted to
		// ascending.
		table.getRowSorter().toggleSortOrder(0);
		JLabel label = new JLabel(Resources.getIcon("/img/error32x32.png"));
		builder.add(label).at(CC.rc(1, 1));
		builder.addLabel(TextManager.get("label.packpartialerror")).at(CC.rc(1, 3));
		builder.add(new JScrollPane(table)).at(CC.rcw(3,1,3));

		table.getTableHeader().setVisible(true);
		table.setFillsViewportHeight(true);
		clipboardButton.addActionListener(this);
		builder.add(clipboardButton).at(CC.rcw(5,1,3));
		builder.add(buttonOk).at(CC.rcw(7, 1, 3));

		add(builder.getPanel());

		// The columns are sized after the table has its data, and pack() runs afterwards so the
		// window fits the packed widths.
		for (int col = 0; col < table.getColumnCount(); col++) {
			JTableHelper.packColumn(table,col,2); //packt die Spaltenbreite
		}
		pack();
	}

	/**
	 * Reads through table.getValueAt, which uses view row indices, so the text follows whatever
	 * sort the user has applied. Cells are joined by a space and rows by the platform line
	 * separator, with no trailing separator. For example, two rows give "S1 errA" and "S2 errB" on
	 * separate lines, and an empty table gives "".
	 */
	private String createDeviceErrorList(DeviceErrorHashMap deviceErrorHashMap) {

		StringBuilder sb = new StringBuilder();

		for (int row_index = 0; row_index < table.getRowCount();row_index++) {
			for (int col_index = 0; col_index < table.getColumnCount(); col_index++) {
				sb.append(table.getValueAt(row_index, col_index));
				if (col_index != table.getColumnCount()-1) {
					sb.append(" ");
				}
			}
			if (row_index != table.getRowCount()-1) {
				sb.append(SystemUtils.LINE_SEPARATOR);
			}
		}
		return sb.toString();
	}

	@Override
	protected boolean verifyInput() {
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The base dialog handles the event first, and only the clipboard button is handled here.
		super.actionPerformed(e);
		if (e.getSource() == clipboardButton) {
			String errorString = createDeviceErrorList(deviceErrorHashMap);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable t = new StringSelection(errorString);
			clipboard.setContents(t,null);
		}
	}
}
