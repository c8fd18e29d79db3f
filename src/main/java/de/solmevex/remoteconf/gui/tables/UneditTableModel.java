package de.solmevex.remoteconf.gui.tables;

import javax.swing.table.DefaultTableModel;

/**
 * Table model whose cells can never be edited; the tables using it only display results.
 */
public class UneditTableModel extends DefaultTableModel
{
	public UneditTableModel()
	{
		super();
	}

	public UneditTableModel(Object[][] data, Object[] columnNames)
	{
		super(data, columnNames);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}
