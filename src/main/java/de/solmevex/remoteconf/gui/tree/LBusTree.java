/*
 * Shows the L-Bus configuration as a single-selection tree. LBusTreeModel builds the nodes and
 * LBusTreeRenderer picks their icons. update() rebuilds the model.
 */
package de.solmevex.remoteconf.gui.tree;

import com.jgoodies.forms.factories.Paddings;
import com.jgoodies.forms.layout.Sizes;

import de.solmevex.remoteconf.tools.interfaces.UpdateReceiver;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.TreeSelectionModel;

public class LBusTree extends JTree implements UpdateReceiver
{
	public LBusTree(XmlInfo xmlInfo, int maximumReaderCount, int maximumReaderCountFlex)
	{
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// The model starts with a null root, so the tree shows nothing until update() is first
		// called.
		setModel(new LBusTreeModel(this, xmlInfo, maximumReaderCount, maximumReaderCountFlex));
		setCellRenderer(new LBusTreeRenderer());
		setBorder(Paddings.DLU2);
		setMinimumSize(new Dimension(Sizes.dialogUnitXAsPixel(150, this), 100));
		setRootVisible(true);

		// This must follow setModel, because the expander attaches its listener to whatever model
		// the tree holds at this moment.
		TreeExpander.apply(this);
	}

	@Override
	public LBusTreeModel getModel()
	{
		return (LBusTreeModel) super.getModel();
	}

	@Override
	public void update()
	{
		getModel().update();
	}
}
