/*
 * Read-only tree view of a flex configuration, rooted either at a whole TCLBusConfiguration or at
 * a single TCLBus. Both constructors follow the same steps: single selection, a FlexTreeModel, a
 * FlexTreeRenderer, padding, and a minimum size of 150 horizontal dialog units by 100 pixels,
 * after which every node is expanded. The model keeps no listeners, so later changes to the
 * configuration appear only in a newly built tree.
 */
package de.solmevex.remoteconf.gui.tree;

import com.jgoodies.forms.factories.Paddings;
import com.jgoodies.forms.layout.Sizes;

import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBus;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBusConfiguration;

import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.TreeSelectionModel;

public class FlexTree extends JTree {

	/**
	 * Baumdarstellung der Flexkonfiguration
	 * 
	 * @param lbus
	 *            Konfiguration
	 */
	public FlexTree(TCLBusConfiguration lbus) {
		super();
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setModel(new FlexTreeModel(lbus));
		setCellRenderer(new FlexTreeRenderer());
		setBorder(Paddings.DLU2);
		// The width is converted from dialog units using this component, so it follows the tree's
		// font.
		setMinimumSize(new Dimension(Sizes.dialogUnitXAsPixel(150, this), 100));
		setRootVisible(true);
		// Expansion runs after setModel so that it walks the flex model rather than JTree's
		// default one.
		TreeExpander.apply(this);
	}

	/**
	 * Baumstruktur fuer einen L-Bus
	 * 
	 * @param bbus
	 *            L-Bus
	 */
	public FlexTree(TCLBus bbus) {
		super();
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setModel(new FlexTreeModel(bbus));
		setCellRenderer(new FlexTreeRenderer());
		setBorder(Paddings.DLU2);
		setMinimumSize(new Dimension(Sizes.dialogUnitXAsPixel(150, this), 100));
		setRootVisible(true);
		TreeExpander.apply(this);
	}
}
