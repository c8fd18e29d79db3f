package de.solmevex.remoteconf.gui.panels;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.beans.tree.SortCriterion;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.MyFileFilter;
import de.solmevex.remoteconf.gui.tree.InventoryTreeCellRenderer;
import de.solmevex.remoteconf.gui.tree.InventoryTreeKeyHandler;
import de.solmevex.remoteconf.gui.tree.InventoryTreeTableNode;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.tools.comparators.DeviceSerialComparator;
import de.solmevex.remoteconf.xmldeviceconfig.XmlProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.ListSelectionModel;

import org.apache.commons.io.FileUtils;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.xpath.XPathHelper;

/**
 * Shows the flexconfig.xml of the selected devices as a fully expanded tree and can save the shown
 * document as XML.
 */
public class FlexInventoryPanel extends AbstractBottomBarPanel {

	public FlexInventoryPanel() {
		this.addHierarchyListener(new HierarchyChangeHandler());
		createToolbarButtons();
	}
	
	private final class HierarchyChangeHandler implements HierarchyListener {
		@Override
		public void hierarchyChanged(final HierarchyEvent e) {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0) {
				return;
			}
			// Rebuilt each time the panel becomes visible. On hide, the sort listener is removed
			// and the device node map emptied, which also empties the static device set, since
			// that set is a view of the map's keys.
			if (FlexInventoryPanel.this.isShowing()) {
				update();
				SortCriterion.getInstance().addPropertyChangeListener("comparator", sortCriteririonChangeHandler);
			} else {
				SortCriterion.getInstance().removePropertyChangeListener(sortCriteririonChangeHandler);
				// simply clear the root nodes
				deviceRootNodes.clear();
			}
		}
	}

	private static final Map<String, Icon> ICONS_OF_XPATHS = new HashMap<String, Icon>();
	
	private static final Comparator<IntusDevice> SERIAL_COMPARATOR = new DeviceSerialComparator();
	
	/**
	 * Key-set view of deviceRootNodes from the last createTree call. Because it is static, the
	 * last built instance wins, and it stays null until a tree has been built.
	 */
	private static Set<IntusDevice> devices;
	/**
	 * Both maps use the serial comparator, so they iterate in the same serial order, and devices
	 * with equal serials share one entry.
	 */
	private final Map<IntusDevice, byte[]> sysinfoFiles = new TreeMap<IntusDevice, byte[]>(SERIAL_COMPARATOR);
	private final Map<IntusDevice, InventoryTreeTableNode> deviceRootNodes = new TreeMap<IntusDevice, InventoryTreeTableNode>(SERIAL_COMPARATOR);
	private final PropertyChangeListener sortCriteririonChangeHandler = new SortCriterionChangeHandler();

	private Document inventoryDocument;
	private DefaultTreeTableModel treeTableModel;
	
	private void update() {
		this.sysinfoFiles.clear();
		final Collection<IntusDevice> devices = DeviceManager.getInstance().getSelectedDevices();
		for (IntusDevice d : devices) {
			final byte[] sysinfoXmlRaw = d.getConnMan().getKeptFile("/intus/flexconfig.xml");
			// Unlike the sysinfo file in InventoryPanel, this file is forgotten as soon as it is
			// taken.
			d.getConnMan().forgetFile("/intus/flexconfig.xml");
			if (sysinfoXmlRaw != null) {
				this.sysinfoFiles.put(d, sysinfoXmlRaw);
				// Null placeholder; createTree stores the device's tree node here.
				this.deviceRootNodes.put(d, null);
			}
		}
		InventoryTreeTableNode root = new InventoryTreeTableNode("", "", null);
		this.treeTableModel = new DefaultTreeTableModel(root, Arrays.asList(new String[] { TextManager.get("common.property"), TextManager.get("common.value") }));
		this.inventoryDocument = createDocument(this.sysinfoFiles);
		setContent(createTree(this.inventoryDocument, this.treeTableModel, this.deviceRootNodes), true);
		updateDeviceNodeText();
	}

	/**
	 * Creates a {@link Document} from the first of the given <code>sysinfoFiles</code>
	 * that can be parsed.
	 * @param sysinfoFiles	a Map containing the raw byte-content of the flexconfig.xml files.
	 * @return the parsed <code>Document</code>, or <code>null</code> if none could be parsed.
	 */
	private static Document createDocument(final Map<IntusDevice, byte[]> sysinfoFiles) {
			// Devices are tried in serial order and the first that parses wins. Checked parse
			// failures are logged and the next device is tried, while runtime exceptions abort. An
			// empty map or all failures give null.
			for (IntusDevice device : sysinfoFiles.keySet()) {
				try {
				final byte[] sysinfoXmlRaw = sysinfoFiles.get(device);
				InputStream stream = new ByteArrayInputStream(sysinfoXmlRaw);
				return XmlProcessor.deserialize(stream);
				} catch (RuntimeException rte) {
					throw rte;
				} catch (Exception e) {
					MyLogger.getInstance().logXmlDeserializationFailure(FlexInventoryPanel.class.getSimpleName(), "/intus/flexconfig.xml", e);
				}
			}
		return null;
	}

	/**
	 * Creates a {@link JXTreeTable} that shows the given {@link Document}.
	 * The <code>deviceRootNodes</code> map will be updated with the child nodes of the 
	 * document's root node, and the devices are kept for the back action.
	 * 
	 * @param inventoryDocument	the Document to show.
	 * @param treeTableModel	the <code>DefaultTreeTableModel</code>.
	 * @param deviceRootNodes	a Map of device root nodes; it must have already be filled with all devices.
	 * @return a populated, fully expanded <code>JXTreeTable</code>.
	 */
	private static JXTreeTable createTree(final Document inventoryDocument, final DefaultTreeTableModel treeTableModel, final Map<IntusDevice, InventoryTreeTableNode> deviceRootNodes) {
		final JXTreeTable treeTable = new JXTreeTable(treeTableModel);
		treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		treeTable.setTreeCellRenderer(new InventoryTreeCellRenderer());
		treeTable.addKeyListener(new InventoryTreeKeyHandler());
		if (inventoryDocument == null) {
			return treeTable;
		}
		InventoryTreeTableNode treeTableNode = xml2tree(inventoryDocument.getRootElement(), (AbstractMutableTreeTableNode) treeTableModel.getRoot());
		FlexInventoryPanel.devices = deviceRootNodes.keySet();
		int deviceCount = devices.size();
		Iterator<IntusDevice> iterator = FlexInventoryPanel.devices.iterator();
		// The i-th device in serial order is paired with the i-th child of the document's root
		// element; devices beyond the root element's children keep their placeholder.
		for (int deviceIndex = 0; deviceIndex < deviceCount && deviceIndex < treeTableNode.getChildCount(); deviceIndex++) {
			IntusDevice device = iterator.next();
			final InventoryTreeTableNode node = (InventoryTreeTableNode) treeTableNode.getChildAt(deviceIndex);
			deviceRootNodes.put(device, node);
		}
		// The node of the document's root element replaces the empty placeholder as model root and
		// stays visible.
		treeTableModel.setRoot(treeTableNode);
		treeTable.setRootVisible(true);
		treeTable.expandAll();
		treeTable.setShowsRootHandles(true);
		return treeTable;
	}
	
	/**
	 * Recursively converts the given XML element to a tree structure.
	 * @param xmlElement	the XML element that should be converted
	 * @param treeTableNodeParent	the parent node to which the new tree nodes should be added
	 * @return	the tree node that was created for the given XML element.
	 */
	private static InventoryTreeTableNode xml2tree(final Element xmlElement, final AbstractMutableTreeTableNode treeTableNodeParent) {
		final List<Attribute> attributes = xmlElement.getAttributes();
		final String xmlElementName = xmlElement.getName();
		// Only the element's own text, trimmed; child text appears in the child nodes.
		final String xmlElementText = xmlElement.getText().trim();
		final String xmlElementAttributesString = createAttributesString(attributes);
		final String treeTableNodeString = xmlElementName + xmlElementAttributesString;
		String xpath = XPathHelper.getAbsolutePath(xmlElement);
		// Strips all predicates so one icon entry serves every index, e.g. "/a[2]/b[1]" becomes
		// "/a/b".
		final String xpathWithoutPredicates = xpath.replaceAll("\\[.*?\\]", "");
		final Icon icon = ICONS_OF_XPATHS.get(xpathWithoutPredicates);
		final InventoryTreeTableNode treeTableNode = new InventoryTreeTableNode(treeTableNodeString, xmlElementText, icon);
		treeTableNodeParent.add(treeTableNode);
		// Children are added in document order, depth first.
		if (!xmlElement.getChildren().isEmpty()) {
			for (final Element xmlChild : xmlElement.getChildren()) {
				xml2tree(xmlChild, treeTableNode);
			}
		}
		return treeTableNode;
	}
	
	/**
	 * Creates a String representation for a list of XML attributes.
	 * The format of the returned Strings is &apos; (key1: value1; key2: value2; ...)&apos;
	 * while the space at the beginning only appears when there is at least one attribute.
	 * And if there is no attribute it returns an empty String!
	 * 
	 * @param attributes	the list of Attributes to convert
	 * @return	a String containing the list of Attributes in user-readable format.
	 */
	private static String createAttributesString(final List<Attribute> attributes) {
		// Example: attributes id="4" and type="x" give " (id: 4; type: x)"; no attributes give "".
		final Iterator<Attribute> iterator = attributes.iterator();
		final StringBuilder builder = new StringBuilder();
		while (iterator.hasNext()) {
			final Attribute attribute = iterator.next();
			builder.append(attribute.getName());
			builder.append(": ");
			builder.append(attribute.getValue());
			if (iterator.hasNext()) {
				builder.append("; ");
			}
		}
		if (builder.length() > 0) {
			builder.insert(0, " (");
			builder.append(')');
		}
		return builder.toString();
	}
	
	// device node texts are left unchanged in this panel
	private void updateDeviceNodeText() {
	}
	
	private class SortCriterionChangeHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			FlexInventoryPanel.this.updateDeviceNodeText();
		}
	}
	@Override
	protected void createToolbarButtons() {
		addToolbarAction(new MyDiscardBackAction());
		addToolbarSeparator();
		addToolbarAction(new SaveInventoryAction());
	}
	
	private class MyDiscardBackAction extends AbstractAction {
		public MyDiscardBackAction() {
			putValue(Action.NAME, TextManager.get("toolbar.back"));
			putValue(Action.SHORT_DESCRIPTION, TextManager.get("tt.backtomainpage"));
			putValue(Action.LARGE_ICON_KEY, Resources.getIcon("/img/back32x32.png"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// Clears the modified flag of every device of the last built tree before returning to
			// the status panel.
			int deviceCount = devices == null ? 0 : devices.size();
			Iterator<IntusDevice> iterator = devices == null ? null : devices.iterator();
			for (int deviceIndex = 0; deviceIndex < deviceCount; deviceIndex++) {
				IntusDevice device = iterator.next();
				device.setModified(false);
			}
			IntusRemoteConf.getMainWindow().showStatusPanel();
		}
	}

	private class SaveInventoryAction extends AbstractSaveAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			MyFileChooser.getInstance().replaceFileFilter(null, MyFileFilter.XML_GENERIC);
			final int result = MyFileChooser.getInstance().showSaveDialog(IntusRemoteConf.getMainWindow());
			if (result == JFileChooser.APPROVE_OPTION) {
				final File file = MyFileChooser.getInstance().getSelectedFile();
				this.saveInventory(file, FlexInventoryPanel.this.sysinfoFiles);
			}
		}
		
		// TODO this method is a duplicate to the one in InventoryPanel
		/**
		 * Saves the inventory.
		 * @param file	the file to save the inventory in.
		 */
		private void saveInventory(final File file, final Map<IntusDevice, byte[]> contents) {
			try {
				// Writes the shown parsed document; an IOException is only logged and the user
				// gets no message.
				FileUtils.writeByteArrayToFile(file, XmlProcessor.serialize(FlexInventoryPanel.this.inventoryDocument));
			} catch (final IOException ioe) {
				MyLogger.getInstance().logFileIOException(ioe);
			}
		}
	}
}
