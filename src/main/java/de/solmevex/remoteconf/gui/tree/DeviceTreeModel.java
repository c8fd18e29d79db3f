package de.solmevex.remoteconf.gui.tree;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.DeviceManagerAdapter;
import de.solmevex.remoteconf.beans.sysinfo.SysinfoDevice;
import de.solmevex.remoteconf.beans.sysinfo.SysinfoLbus;
import de.solmevex.remoteconf.beans.sysinfo.SysinfoPort;
import de.solmevex.remoteconf.beans.sysinfo.SysinfoReaders;
import de.solmevex.remoteconf.beans.tree.SortCriterion;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tools.TextManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Model of the device tree: root, one String node per device model name, the devices of that
 * model, then the sysinfo LBusses, ports and reader devices of each device.
 * <p>
 * Model names are sorted alphabetically, devices by the comparator of {@link SortCriterion}. The
 * model follows the {@link DeviceManager}, the devices' properties and the sort criterion. Its
 * state is only read and changed on the event dispatch thread, where all events are fired.
 */
class DeviceTreeModel implements TreeModel
{
	/**
	 * Device properties that change a device's row, its position or its children.
	 */
	private static final String[] DEVICE_PROPERTIES = { IntusDevice.PROPERTY_SYSINFOREADERS,
			IntusDevice.PROPERTY_STATE, IntusDevice.PROPERTY_DISPLAYNAME, IntusDevice.PROPERTY_MODIFIED };

	/**
	 * The tree whose selection and expanded rows are kept when devices are re-sorted.
	 */
	private final DeviceTree tree;

	private final Object root = new RootNode();

	/**
	 * Model name nodes in alphabetical order; a name is listed while at least one device has it.
	 */
	private final List<String> modelNames = new ArrayList<String>();

	/**
	 * Sorted devices per model name node.
	 */
	private final HashMap<String, List<IntusDevice>> devicesOfModel = new HashMap<String, List<IntusDevice>>();

	/**
	 * The model name node a device is shown under, which is kept until the device is moved.
	 */
	private final HashMap<IntusDevice, String> modelNameOfDevice;

	/**
	 * The sysinfo readers shown below each device (null for none). Kept here because a device may
	 * drop its readers on another thread before the tree has been told.
	 */
	private final HashMap<IntusDevice, SysinfoReaders> readersOfDevice;

	private final EventListenerList listenerList = new EventListenerList();
	private final PropertyChangeListener deviceChangeHandler = new DeviceChangeHandler();

	/**
	 * Fills the model with the devices the {@link DeviceManager} holds now and registers for its
	 * changes. Must be created on the event dispatch thread.
	 * 
	 * @param tree the tree showing this model
	 * @param initialCapacity the expected number of devices
	 */
	public DeviceTreeModel(DeviceTree tree, int initialCapacity)
	{
		this.tree = tree;
		modelNameOfDevice = new HashMap<IntusDevice, String>(initialCapacity);
		readersOfDevice = new HashMap<IntusDevice, SysinfoReaders>(initialCapacity);

		DeviceManager deviceManager = DeviceManager.getInstance();
		List<IntusDevice> devices;
		// getDevices is a view; the copy is taken under the manager's lock.
		synchronized (deviceManager)
		{
			devices = new ArrayList<IntusDevice>(deviceManager.getDevices());
		}
		for (IntusDevice device : devices)
		{
			insertDevice(device);
		}
		deviceManager.addDeviceManagerListener(new DeviceManagerHandler());
		SortCriterion.getInstance().addPropertyChangeListener(new SortCriterionHandler());
	}

	/*** TreeModel ***/

	@Override
	public Object getRoot()
	{
		return root;
	}

	/**
	 * An out-of-range index throws from List.get; a parent of another type throws
	 * IllegalArgumentException.
	 */
	@Override
	public Object getChild(Object parent, int index)
	{
		return getChildren(parent).get(index);
	}

	@Override
	public int getChildCount(Object parent)
	{
		return parent instanceof SysinfoDevice ? 0 : getChildren(parent).size();
	}

	/**
	 * Returns -1 for a null parent or child and for a child not below the parent.
	 */
	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		if (parent == null || child == null || parent instanceof SysinfoDevice)
		{
			return -1;
		}
		return getChildren(parent).indexOf(child);
	}

	/**
	 * Reader devices are leaves; any other node is a leaf while it has no children, e.g. a device
	 * without sysinfo readers.
	 */
	@Override
	public boolean isLeaf(Object node)
	{
		return node instanceof SysinfoDevice || getChildren(node).isEmpty();
	}

	/**
	 * The tree is not editable, so there is no value to take over.
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		// NOOP
	}

	@Override
	public void addTreeModelListener(TreeModelListener l)
	{
		listenerList.add(TreeModelListener.class, l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l)
	{
		listenerList.remove(TreeModelListener.class, l);
	}

	/*** Structure ***/

	/**
	 * @return the live child list of a root, model name, device, LBus or port node
	 */
	private List<?> getChildren(Object parent)
	{
		if (parent == root)
		{
			return modelNames;
		}
		if (parent instanceof String)
		{
			// An unknown name (a node already removed) has no children.
			List<IntusDevice> devices = devicesOfModel.get(parent);
			return devices != null ? devices : Collections.<IntusDevice>emptyList();
		}
		if (parent instanceof IntusDevice)
		{
			SysinfoReaders readers = readersOfDevice.get(parent);
			return readers != null ? readers.getLbusses() : Collections.<SysinfoLbus>emptyList();
		}
		if (parent instanceof SysinfoLbus)
		{
			return ((SysinfoLbus)parent).getPorts();
		}
		if (parent instanceof SysinfoPort)
		{
			return ((SysinfoPort)parent).getDevices();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * The model name node of a device; devices without a model share a "[not available]" node.
	 */
	static String getModelNameOf(IntusDevice device)
	{
		String modelName = device.getDeviceInfo().getModel();
		return modelName != null ? modelName : "[" + TextManager.get("common.notavailable") + "]";
	}

	/**
	 * The sort criterion's order; devices it ranks equal are ordered by serial, so their order
	 * does not depend on when they were added.
	 */
	private static Comparator<IntusDevice> getDeviceOrder()
	{
		return SortCriterion.getInstance().getComparator().thenComparing(IntusDevice::getSerial);
	}

	/**
	 * @return the instance stored in this model that equals the device (same serial), or null
	 */
	private IntusDevice getStoredInstance(IntusDevice device)
	{
		String modelName = modelNameOfDevice.get(device);
		if (modelName == null)
		{
			return null;
		}
		List<IntusDevice> devices = devicesOfModel.get(modelName);
		return devices.get(devices.indexOf(device));
	}

	private TreePath getPathOf(String modelName)
	{
		return new TreePath(new Object[] { root, modelName });
	}

	private TreePath getPathOf(IntusDevice device)
	{
		return new TreePath(new Object[] { root, modelNameOfDevice.get(device), device });
	}

	/**
	 * Adds the device in sorted position, under a new model name node if needed, and listens to
	 * its changes.
	 */
	private void insertDevice(IntusDevice device)
	{
		String modelName = getModelNameOf(device);
		modelNameOfDevice.put(device, modelName);
		readersOfDevice.put(device, device.getSysinfoReaders());
		device.addPropertyChangeListener(deviceChangeHandler);

		List<IntusDevice> devices = devicesOfModel.get(modelName);
		if (devices == null)
		{
			devices = new ArrayList<IntusDevice>();
			devices.add(device);
			devicesOfModel.put(modelName, devices);
			int index = getInsertionIndex(modelNames, modelName, Comparator.<String>naturalOrder());
			modelNames.add(index, modelName);
			fireTreeNodesInserted(new TreePath(root), index, modelName);
		}
		else
		{
			int index = getInsertionIndex(devices, device, getDeviceOrder());
			devices.add(index, device);
			fireTreeNodesInserted(getPathOf(modelName), index, device);
		}
	}

	/**
	 * Removes the device, and its model name node if it was the last device there, and stops
	 * listening to it.
	 */
	private void removeDevice(IntusDevice device)
	{
		device.removePropertyChangeListener(deviceChangeHandler);
		readersOfDevice.remove(device);
		String modelName = modelNameOfDevice.remove(device);

		List<IntusDevice> devices = devicesOfModel.get(modelName);
		int index = devices.indexOf(device);
		devices.remove(index);
		if (devices.isEmpty())
		{
			devicesOfModel.remove(modelName);
			int modelIndex = modelNames.indexOf(modelName);
			modelNames.remove(modelIndex);
			fireTreeNodesRemoved(new TreePath(root), modelIndex, modelName);
		}
		else
		{
			fireTreeNodesRemoved(getPathOf(modelName), index, device);
		}
	}

	/**
	 * @return the index before the first element ranked after the new one
	 */
	private static <T> int getInsertionIndex(List<T> list, T element, Comparator<? super T> order)
	{
		int index = 0;
		while (index < list.size() && order.compare(list.get(index), element) <= 0)
		{
			index++;
		}
		return index;
	}

	/**
	 * Updates the device's row: its children after a sysinfo change, its position after a change
	 * of the sorted value or model name, otherwise its text and icon.
	 */
	private void deviceChanged(IntusDevice device, String propertyName)
	{
		// Ignores late events of a device removed or replaced by an equal one meanwhile.
		if (getStoredInstance(device) != device)
		{
			return;
		}

		if (IntusDevice.PROPERTY_SYSINFOREADERS.equals(propertyName))
		{
			TreePath path = getPathOf(device);
			boolean expanded = tree.isExpanded(path);
			readersOfDevice.put(device, device.getSysinfoReaders());
			fireTreeStructureChanged(path);
			if (expanded)
			{
				// The tree keeps only the device expanded; expanding it again lets
				// DeviceTreeExpansionHandler open the new nodes below it.
				tree.collapsePath(path);
				tree.expandPath(path);
			}
			return;
		}

		String modelName = modelNameOfDevice.get(device);
		if (!modelName.equals(getModelNameOf(device)))
		{
			removeDevice(device);
			insertDevice(device);
			return;
		}

		List<IntusDevice> devices = devicesOfModel.get(modelName);
		List<IntusDevice> sorted = new ArrayList<IntusDevice>(devices);
		sorted.sort(getDeviceOrder());
		if (sorted.equals(devices))
		{
			fireTreeNodesChanged(getPathOf(modelName), devices.indexOf(device), device);
		}
		else
		{
			// Other devices of the model may have changed their sorted value silently, so the
			// whole node is sorted again.
			devices.clear();
			devices.addAll(sorted);
			fireStructureChangedKeepingView(getPathOf(modelName));
		}
	}

	/**
	 * Sorts all devices again; a new comparator also changes every device's text. Each model name
	 * node gets its own event: a structure change of the root would make the tree clear its
	 * selection.
	 */
	private void sortCriterionChanged()
	{
		Comparator<IntusDevice> order = getDeviceOrder();
		for (String modelName : modelNames)
		{
			devicesOfModel.get(modelName).sort(order);
			fireStructureChangedKeepingView(getPathOf(modelName));
		}
	}

	/**
	 * Fires a structure change below the path for nodes that were only reordered. The selection
	 * is locked meanwhile, so the tree keeps it instead of dropping every selected node below the
	 * path, and the expanded nodes below the path are expanded again.
	 */
	private void fireStructureChangedKeepingView(TreePath path)
	{
		Enumeration<TreePath> expanded = tree.getExpandedDescendants(path);
		List<TreePath> expandedPaths = expanded != null ? Collections.list(expanded) : Collections.<TreePath>emptyList();
		TreeSelectionModel selectionModel = tree.getSelectionModel();
		DeviceTreeSelectionModel lockableSelectionModel = selectionModel instanceof DeviceTreeSelectionModel
				? (DeviceTreeSelectionModel)selectionModel
				: null;

		if (lockableSelectionModel != null)
		{
			lockableSelectionModel.setSelectionLocked(true);
		}
		try
		{
			fireTreeStructureChanged(path);
		}
		finally
		{
			if (lockableSelectionModel != null)
			{
				lockableSelectionModel.setSelectionLocked(false);
			}
		}
		// The selected rows moved with their nodes.
		selectionModel.resetRowSelection();
		for (TreePath expandedPath : expandedPaths)
		{
			tree.expandPath(expandedPath);
		}
	}

	/*** Events ***/

	private void fireTreeNodesInserted(TreePath parentPath, int index, Object child)
	{
		TreeModelEvent e = new TreeModelEvent(this, parentPath, new int[] { index }, new Object[] { child });
		TreeModelListener[] listeners = listenerList.getListeners(TreeModelListener.class);
		for (int i = listeners.length - 1; i >= 0; i--)
		{
			listeners[i].treeNodesInserted(e);
		}
	}

	private void fireTreeNodesRemoved(TreePath parentPath, int index, Object child)
	{
		TreeModelEvent e = new TreeModelEvent(this, parentPath, new int[] { index }, new Object[] { child });
		TreeModelListener[] listeners = listenerList.getListeners(TreeModelListener.class);
		for (int i = listeners.length - 1; i >= 0; i--)
		{
			listeners[i].treeNodesRemoved(e);
		}
	}

	private void fireTreeNodesChanged(TreePath parentPath, int index, Object child)
	{
		TreeModelEvent e = new TreeModelEvent(this, parentPath, new int[] { index }, new Object[] { child });
		TreeModelListener[] listeners = listenerList.getListeners(TreeModelListener.class);
		for (int i = listeners.length - 1; i >= 0; i--)
		{
			listeners[i].treeNodesChanged(e);
		}
	}

	private void fireTreeStructureChanged(TreePath path)
	{
		TreeModelEvent e = new TreeModelEvent(this, path);
		TreeModelListener[] listeners = listenerList.getListeners(TreeModelListener.class);
		for (int i = listeners.length - 1; i >= 0; i--)
		{
			listeners[i].treeStructureChanged(e);
		}
	}

	/**
	 * Runs the task at once on the event dispatch thread, otherwise queues it there.
	 */
	private static void runOnEventDispatchThread(Runnable task)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			task.run();
		}
		else
		{
			SwingUtilities.invokeLater(task);
		}
	}

	/*** Handlers ***/

	/**
	 * The root node, labelled in the current language.
	 */
	private static final class RootNode
	{
		@Override
		public String toString()
		{
			return TextManager.get("tree.root");
		}
	}

	/**
	 * DeviceManager delivers its events on the event dispatch thread. It may report a device the
	 * model already took from getDevices in its constructor, or a replaced instance.
	 */
	private final class DeviceManagerHandler extends DeviceManagerAdapter
	{
		@Override
		public void devicesAdded(Set<IntusDevice> devices)
		{
			for (IntusDevice device : devices)
			{
				IntusDevice stored = getStoredInstance(device);
				if (stored != device)
				{
					if (stored != null)
					{
						removeDevice(stored);
					}
					insertDevice(device);
				}
			}
		}

		@Override
		public void devicesRemoved(Set<IntusDevice> devices)
		{
			for (IntusDevice device : devices)
			{
				// Only the instance shown; an equal one added later stays.
				if (getStoredInstance(device) == device)
				{
					removeDevice(device);
				}
			}
		}
	}

	/**
	 * Device properties change on any thread; the tree is updated on the event dispatch thread.
	 */
	private final class DeviceChangeHandler implements PropertyChangeListener
	{
		@Override
		public void propertyChange(final PropertyChangeEvent evt)
		{
			final String propertyName = evt.getPropertyName();
			for (String deviceProperty : DEVICE_PROPERTIES)
			{
				if (deviceProperty.equals(propertyName))
				{
					runOnEventDispatchThread(new Runnable()
					{
						@Override
						public void run()
						{
							deviceChanged((IntusDevice)evt.getSource(), propertyName);
						}
					});
					return;
				}
			}
		}
	}

	/**
	 * A new comparator or direction sorts the devices again. Always queued: setComparator fires
	 * before it resets the direction of the new comparator, which then fires nothing if the
	 * direction flag was already set.
	 */
	private final class SortCriterionHandler implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			String propertyName = evt.getPropertyName();
			if (SortCriterion.PROPERTY_COMPARATOR.equals(propertyName)
					|| SortCriterion.PROPERTY_ORDERASCENDING.equals(propertyName))
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						sortCriterionChanged();
					}
				});
			}
		}
	}
}
