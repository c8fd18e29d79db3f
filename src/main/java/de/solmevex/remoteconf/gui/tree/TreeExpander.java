package de.solmevex.remoteconf.gui.tree;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * <p>Auto‐expand component for {@link JTree}s
 * </p>
 */
class TreeExpander
{
	private final JTree tree;
	private final int level;

	private TreeExpander(JTree tree, int level)
	{
		this.tree = tree;
		this.level = level;

		// The listener is bound to the model present now; replacing the tree's model later stops
		// auto-expansion.
		tree.getModel().addTreeModelListener(new TreeChangeHandler());
		expandAll();
	}

	/**
	 * Auto‐expands a tree to a specified level
	 *
	 * @param tree Tree to be expanded
	 * @param level Expand until this level (zero for only root, -1 for all)
	 */
	public static void apply(JTree tree, int level)
	{
		new TreeExpander(tree, level);
	}

	/**
	 * Auto‐expand all levels of a tree
	 *
	 * @param tree Tree to be expanded
	 */
	public static void apply(JTree tree)
	{
		new TreeExpander(tree, -1);
	}

	private void expandAll()
	{
		// Deferred to the event thread so rows from the pending model change exist before
		// expanding.
		SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					// getRowCount is read on each pass because expanding a row adds its children
					// as new rows, which are then visited too.
					for (int row = 0; row < tree.getRowCount(); row++)
					{
						TreePath path = tree.getPathForRow(row);
						// The root's path has count 1, so level n expands rows whose path holds at
						// most n nodes.
						if (level == -1 || path.getPathCount() <= level)
							tree.expandRow(row);
					}
				}

			});
	}

	private class TreeChangeHandler implements TreeModelListener
	{
		@Override
		public void treeStructureChanged(TreeModelEvent e)
		{
			expandAll();
		}

		@Override
		public void treeNodesRemoved(TreeModelEvent e)
		{
			expandAll();
		}

		@Override
		public void treeNodesInserted(TreeModelEvent e)
		{
			expandAll();
		}

		@Override
		public void treeNodesChanged(TreeModelEvent e)
		{
			expandAll();
		}
	}
}
