package de.solmevex.remoteconf.gui;

import de.solmevex.remoteconf.gui.tables.UneditTableModel;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;

/**
 * Non-modal window with a message line and a table of progress rows, filled by the LBus action
 * and flex progress monitors while the main window is blocked. It opens with the first message or
 * data and is closed by the glass pane when the blocking ends. All methods must be called on the
 * event dispatch thread.
 */
public class ProgressTableDialog
{
	/**
	 * Rows visible without scrolling.
	 */
	private static final int VISIBLE_ROWS = 12;

	/**
	 * Space between the glass pane's block box and the dialog.
	 */
	private static final int GAP = 8;

	/**
	 * The block box of the glass pane: the dialog's owner is its window, and the dialog is placed
	 * below it.
	 */
	private final JComponent anchor;

	private final JLabel messageLabel = new JLabel(" ");
	private final UneditTableModel tableModel = new UneditTableModel();
	private final JTable table = new JTable(tableModel);

	/**
	 * Column names the table columns were last built for; null while no columns exist.
	 */
	private Vector<String> shownColumnNames = null;

	/**
	 * Created when first needed, since the owner window is known only once the glass pane is
	 * installed; disposed by close.
	 */
	private JDialog window = null;

	ProgressTableDialog(JComponent anchor)
	{
		this.anchor = anchor;
		// Columns are built here with the widths of the caller, so a new data vector keeps them.
		table.setAutoCreateColumnsFromModel(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setFillsViewportHeight(true);
	}

	/**
	 * Message of the LBus action progress.
	 * 
	 * @param key text key of the message
	 */
	public void setMessage2(String key)
	{
		showMessage(key);
	}

	/**
	 * Message of the flex action progress.
	 * 
	 * @param key text key of the message
	 */
	public void setMessageFlex(String key)
	{
		showMessage(key);
	}

	/**
	 * Rows of the LBus action progress.
	 * 
	 * @param rows table rows, used as they are (the caller passes a new vector each time)
	 * @param columnNames translated column headers
	 * @param widths column widths in pixels, one per column
	 */
	public void setData(Vector<Vector<String>> rows, Vector<String> columnNames, int[] widths)
	{
		showData(rows, columnNames, widths);
	}

	/**
	 * Rows of the flex action progress.
	 * 
	 * @param rows table rows, used as they are (the caller passes a new vector each time)
	 * @param columnNames translated column headers
	 * @param widths column widths in pixels, one per column
	 */
	public void setDataFlex(Vector<Vector<String>> rows, Vector<String> columnNames, int[] widths)
	{
		showData(rows, columnNames, widths);
	}

	/**
	 * Hides and disposes the window, if open, and empties it for the next task.
	 */
	void close()
	{
		if (window != null)
		{
			window.dispose();
			window = null;
		}
		messageLabel.setText(" ");
		tableModel.setDataVector(new Vector<Vector<String>>(), new Vector<String>());
		while (table.getColumnCount() > 0)
		{
			table.removeColumn(table.getColumnModel().getColumn(0));
		}
		shownColumnNames = null;
	}

	private void showMessage(String key)
	{
		messageLabel.setText(TextManager.get(key));
		open();
	}

	private void showData(Vector<Vector<String>> rows, Vector<String> columnNames, int[] widths)
	{
		tableModel.setDataVector(rows, columnNames);
		boolean newColumns = !columnNames.equals(shownColumnNames);
		if (newColumns)
		{
			while (table.getColumnCount() > 0)
			{
				table.removeColumn(table.getColumnModel().getColumn(0));
			}
			int totalWidth = 0;
			for (int i = 0; i < columnNames.size(); i++)
			{
				TableColumn column = new TableColumn(i, widths[i]);
				column.setHeaderValue(columnNames.get(i));
				table.addColumn(column);
				totalWidth += widths[i];
			}
			table.setPreferredScrollableViewportSize(new Dimension(totalWidth, VISIBLE_ROWS * table.getRowHeight()));
			shownColumnNames = new Vector<String>(columnNames);
		}
		open();
		if (newColumns && window != null)
		{
			// The window takes the size of the new columns.
			window.pack();
			place();
		}
	}

	/**
	 * Shows the window if it is not open yet. Only while the glass pane blocks the main window: an
	 * update arriving after the blocking has ended must not leave a window nobody closes.
	 */
	private void open()
	{
		if (window == null && anchor.isShowing())
		{
			Window owner = SwingUtilities.getWindowAncestor(anchor);
			window = new JDialog(owner, TextManager.get("common.progress"));
			// Closed only with the blocking; the user cannot close it while the action runs.
			window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			// Keeps the keyboard focus on the glass pane, which swallows it.
			window.setFocusableWindowState(false);
			JPanel content = new JPanel(new BorderLayout(0, GAP));
			content.setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
			content.add(messageLabel, BorderLayout.NORTH);
			content.add(new JScrollPane(table), BorderLayout.CENTER);
			window.setContentPane(content);
			window.pack();
			place();
			window.setVisible(true);
		}
	}

	/**
	 * Centres the window horizontally on its owner, just below the block box if that fits on the
	 * screen, otherwise centred on the owner.
	 */
	private void place()
	{
		window.setLocationRelativeTo(window.getOwner());
		if (anchor.isShowing())
		{
			Rectangle screen = window.getGraphicsConfiguration().getBounds();
			Point boxLocation = anchor.getLocationOnScreen();
			int y = boxLocation.y + anchor.getHeight() + GAP;
			if (y + window.getHeight() <= screen.y + screen.height)
			{
				window.setLocation(window.getX(), y);
			}
		}
	}
}
