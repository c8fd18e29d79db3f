/*
 * Shows the devices known to DeviceManager as a Swing tree, using a DeviceTreeModel together with
 * its own selection model, renderer, selection handler and expansion handler. On construction it
 * expands the tree, fully in easy debug mode and otherwise to a fixed depth. It then restores
 * DeviceManager's selected devices by rebuilding each one's path of root, model-name node and
 * device. While DeviceManager's current device is modified, expanding, collapsing and changing the
 * selection are all suppressed.
 */
package de.solmevex.remoteconf.gui.tree;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.datatype.IntusDevice;

import java.util.Collection;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class DeviceTree extends JTree {
	private static final int TREE_EXPAND_LEVEL = 2;
	private final DeviceTreeModel model;

	public DeviceTree() {
		// The model receives this tree and the current device count, so DeviceManager must already
		// hold its devices when the tree is built.
		model = new DeviceTreeModel(this, DeviceManager.getInstance().getDevices().size());
		setSelectionModel(new DeviceTreeSelectionModel());
		setEditable(false);
		setShowsRootHandles(true);
		setModel(model);
		setDragEnabled(false);
		setLargeModel(true);
		setCellRenderer(new DeviceTreeRenderer());
		addTreeSelectionListener(new DeviceTreeSelectionHandler());
		addTreeExpansionListener(new DeviceTreeExpansionHandler());
		if (Test.isDebugModeEasyActive()) {
			TreeExpander.apply(this);
		} else {
			TreeExpander.apply(this, TREE_EXPAND_LEVEL);
		}
		// The selection is restored after the selection handler is registered, so these paths also
		// reach DeviceManager through the handler. The selection model drops them if the current
		// device is modified.
		Collection<IntusDevice> selectedDevices = DeviceManager.getInstance().getSelectedDevices();
		selectDevices(selectedDevices);
	}

	/**
	 * The three-level path must match the model's structure of root, then model-name node, then
	 * device, or the selection will not find the node. A null device yields a null path entry.
	 */
	private TreePath getPathOfDevice(IntusDevice device) {
		return device != null ? new TreePath(new Object[] { getModel().getRoot(), DeviceTreeModel.getModelNameOf(device), device }) : null;
	}

	private void selectDevices(Collection<IntusDevice> devices) {
		int count = devices.size();
		TreePath[] paths = new TreePath[count];
		int pathIndex = 0;
		for (IntusDevice device : devices) {
			paths[pathIndex++] = getPathOfDevice(device);
		}
		setSelectionPaths(paths);
	}

	@Override
	protected void setExpandedState(TreePath path, boolean state) {
		// Every expand or collapse passes through here, including those from TreeExpander and from
		// the expansion handler's expandRow calls, so none take effect while the current device is
		// modified.
		IntusDevice device = DeviceManager.getInstance().getDevice();
		if (device == null || !device.isModified()) {
			super.setExpandedState(path, state);
		}
	}

	@Override
	public String convertValueToText(Object pValue, boolean pSelected, boolean pExpanded, boolean pLeaf, int pRow, boolean pHasFocus) {
		// Device nodes are labelled with DeviceManager's tree name and all other nodes with
		// toString(), so a null value would throw here.
		return pValue instanceof IntusDevice ? DeviceManager.getTreeName((IntusDevice)pValue) : pValue.toString();
	}
}
