/*
 * Selection model for the device tree that allows several unconnected paths at once. It drops any
 * set, add or remove call while it is locked or while DeviceManager's current device is modified.
 * A dropped call changes nothing and fires no event, so listeners never learn of it.
 */
package de.solmevex.remoteconf.gui.tree;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.datatype.IntusDevice;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class DeviceTreeSelectionModel extends DefaultTreeSelectionModel {
	private boolean locked = false;

	/**
	 * The lock is set from within this package. While it is set, every selection change routed
	 * through the overrides below is ignored.
	 */
	void setSelectionLocked(boolean pLockFlag) {locked = pLockFlag;}

	public DeviceTreeSelectionModel() {
		setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	}

	/**
	 * A null current device counts as unmodified, so selection then depends only on the lock.
	 */
	private boolean isSelectionPathChangeAllowed() {
		IntusDevice device = DeviceManager.getInstance().getDevice();
		return !locked && (device == null || !device.isModified());
	}

	@Override
	public void setSelectionPaths(TreePath[] pPaths) {
		if (isSelectionPathChangeAllowed()) {
			super.setSelectionPaths(pPaths);
		}
	}

	@Override
	public void addSelectionPaths(TreePath[] pPaths) {
		if (isSelectionPathChangeAllowed()) {
			super.addSelectionPaths(pPaths);
		}
	}

	@Override
	public void removeSelectionPaths(TreePath[] pPaths) {
		if (isSelectionPathChangeAllowed()) {
			super.removeSelectionPaths(pPaths);
		}
	}
}
