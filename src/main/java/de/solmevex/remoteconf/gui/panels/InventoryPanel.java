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
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.tools.comparators.DeviceAbstractComparator;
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
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.ListSelectionModel;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.xpath.XPathHelper;

/**
 * Displays all information from all selected and read devices.
 * Additionally, the information can be saved into an XML file.
 */
public class InventoryPanel extends AbstractBottomBarPanel {

	public InventoryPanel() {
		this.addHierarchyListener(new HierarchyChangeHandler());
		createToolbarButtons();
	}
	
	private final class HierarchyChangeHandler implements HierarchyListener {
		@Override
		public void hierarchyChanged(final HierarchyEvent e) {
			// Rebuilt on each showing. update only adds to the device node map, so hiding must
			// empty it, or devices from an earlier showing would stay.
			if (InventoryPanel.this.isShowing()) {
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
	 * Both maps iterate in serial order; createTree relies on this to pair devices with the
	 * children of the inventory root. Devices with equal serials share one entry.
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
			// The kept file is not forgotten here, so every showing reads it again.
			final byte[] sysinfoXmlRaw = d.getConnMan().getKeptFile("/info/sysinfo.xml");
			if (sysinfoXmlRaw != null) {
				this.sysinfoFiles.put(d, sysinfoXmlRaw);
				// Null placeholder; createTree stores the device's tree node here. Devices without
				// a kept file are never added.
				this.deviceRootNodes.put(d, null);
			}
		}
		InventoryTreeTableNode root = new InventoryTreeTableNode("", "", null);
		this.treeTableModel = new DefaultTreeTableModel(root, Arrays.asList(new String[] { TextManager.get("common.property"), TextManager.get("common.value") }));
		this.inventoryDocument = createDocument(this.sysinfoFiles);
		this.deviceRootNodes.keySet().retainAll(this.sysinfoFiles.keySet());
		setContent(createTree(this.inventoryDocument, this.treeTableModel, this.deviceRootNodes), true);
		updateDeviceNodeText();
	}

	/**
	 * Creates a {@link Document} that contains all individual &lt;sysinfo&gt;
	 * parts of the parsed <code>sysinfoFiles</code> in one common inventory file.
	 * @param sysinfoFiles	a Map containing the raw byte-content of the sysinfo.xml files.
	 * @return the inventory <code>Document</code>.
	 */
	private static Document createDocument(final Map<IntusDevice, byte[]> sysinfoFiles) {
		// Example with two devices: <inventory> holds copies of both devices' root elements in
		// serial order, each with <system sn="..."/> as its first child. Devices whose bytes fail
		// to parse are left out.
		final Element root = new Element("inventory");
		for (Iterator<IntusDevice> deviceIterator = sysinfoFiles.keySet().iterator(); deviceIterator.hasNext();) {
			final IntusDevice device = deviceIterator.next();
			try {
				final byte[] sysinfoXmlRaw = sysinfoFiles.get(device);
				InputStream stream = new ByteArrayInputStream(sysinfoXmlRaw);
				final Document doc = XmlProcessor.deserialize(stream);
				final Element rootElement = doc.getRootElement();
				final String serial = device.getSerial();
				// Cloned because a JDOM element that still belongs to a document cannot be added
				// under another parent.
				final Element deviceElement = rootElement.clone();
				final Element systemElement = new Element("system");
				systemElement.setAttribute("sn", serial);
				// Index 0 makes the serial the first child, which the row expansion in createTree
				// counts on.
				deviceElement.addContent(0, systemElement);
				root.addContent(deviceElement);
			} catch (RuntimeException rte) {
				// Runtime exceptions abort the whole build; checked parse failures only skip this
				// device.
				throw rte;
			} catch (Exception e) {
				deviceIterator.remove();
				MyLogger.getInstance().logXmlDeserializationFailure(InventoryPanel.class.getSimpleName(), "/info/sysinfo.xml", e);
			}
		}
		return new Document(root);
	}

	/**
	 * Creates a {@link JXTreeTable} that shows the given {@link Document}.
	 * Multiple root nodes for all devices are created for the returned tree table.
	 * The <code>deviceRootNodes</code> map will be update with the new nodes and 
	 * therefore can be used to update the text labels of the device nodes.
	 * 
	 * @param inventoryDocument	the Document of all inventories.
	 * @param treeTableModel	the <code>DefaultTreeTableModel</code>.
	 * @param deviceRootNodes	a Map of device root nodes; it must have already be filled with all devices above the sysinfo-mode.
	 * @return a populated <code>JXTreeTable</code> with expanded root nodes.
	 */
	private static JXTreeTable createTree(final Document inventoryDocument, final DefaultTreeTableModel treeTableModel, final Map<IntusDevice, InventoryTreeTableNode> deviceRootNodes) {
		final JXTreeTable treeTable = new JXTreeTable(treeTableModel);
		treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		treeTable.setTreeCellRenderer(new InventoryTreeCellRenderer());
		treeTable.addKeyListener(new InventoryTreeKeyHandler());
		InventoryTreeTableNode treeTableNode = xml2tree(inventoryDocument.getRootElement(), (AbstractMutableTreeTableNode) treeTableModel.getRoot());
		Collection<IntusDevice> devices = deviceRootNodes.keySet();
		int deviceCount = devices.size();
		Iterator<IntusDevice> iterator = devices.iterator();
		// Pairs the i-th device with the i-th child of <inventory>. A skipped device shifts the
		// pairing or leaves too few children for getChildAt, so every device key needs a parsed
		// document.
		for (int deviceIndex = 0; deviceIndex < deviceCount; deviceIndex++) {
			IntusDevice device = iterator.next();
			final InventoryTreeTableNode node = (InventoryTreeTableNode) treeTableNode.getChildAt(deviceIndex);
			deviceRootNodes.put(device, node);
		}
		treeTableModel.setRoot(treeTableNode);
		treeTable.setRootVisible(true);
		// Rows are counted while the root is visible: row 0 is <inventory>. With one device, row 1
		// is its node, row 2 its <system> child and row 3 the next child, which gets expanded.
		treeTable.expandRow(0);
		if (deviceCount == 1) {
			treeTable.expandRow(1);
			treeTable.expandRow(3);
		}
		// Hidden only after expanding, so the row numbers above stay valid; the device nodes then
		// appear as top-level rows.
		treeTable.setRootVisible(false);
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
		final String xmlElementText = xmlElement.getText().trim();
		final String xmlElementAttributesString = createAttributesString(attributes);
		final String treeTableNodeString = xmlElementName + xmlElementAttributesString;
		String xpath = XPathHelper.getAbsolutePath(xmlElement);
		final String xpathWithoutPredicates = xpath.replaceAll("\\[.*?\\]", "");
		final Icon icon = ICONS_OF_XPATHS.get(xpathWithoutPredicates);
		final InventoryTreeTableNode treeTableNode = new InventoryTreeTableNode(treeTableNodeString, xmlElementText, icon);
		treeTableNodeParent.add(treeTableNode);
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
	
	/**
	 * Sets a new text for all device root nodes that is either
	 * - the serial only, or
	 * - the serial and the property that corresponds to the currently selected criterion, if that property is not empty.
	 */
	private void updateDeviceNodeText() {
		// Example: serial "1234" with criterion value "Hall 2" gives "1234 (Hall 2)"; an empty
		// value or the serial criterion gives "1234".
		final DeviceAbstractComparator comparator = SortCriterion.getInstance().getComparator();
		for (IntusDevice device : this.deviceRootNodes.keySet()) {
			// Non-null only after createTree has run; calls come after it in update, or from the
			// sort listener while the panel is shown.
			InventoryTreeTableNode node = this.deviceRootNodes.get(device);
			StringBuilder builder = new StringBuilder(device.getSerial());
			if (!(comparator instanceof DeviceSerialComparator)) {
				final String criterionValue = comparator.getCriterionValueOf(device);
				if (!StringUtils.isEmpty(criterionValue)) {
					builder.append(" (" + criterionValue + ")");
				}
			}
			node.setKey(builder.toString());
			// The path root → device node matches createTree, where each device node is a direct
			// child of the model root.
			treeTableModel.valueForPathChanged(new TreePath(new Object[]{ treeTableModel.getRoot(), node }), node);
		}
	}
	
	private class SortCriterionChangeHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			InventoryPanel.this.updateDeviceNodeText();
		}
	}
	@Override
	protected void createToolbarButtons() {
		addToolbarAction(new BackAction());
		addToolbarSeparator();
		addToolbarAction(new SaveInventoryAction());
	}

	private class SaveInventoryAction extends AbstractSaveAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			MyFileChooser.getInstance().replaceFileFilter(null, MyFileFilter.XML_INVENTORY);
			final int result = MyFileChooser.getInstance().showSaveDialog(IntusRemoteConf.getMainWindow());
			if (result == JFileChooser.APPROVE_OPTION) {
				final File file = MyFileChooser.getInstance().getSelectedFile();
				this.saveInventory(file, InventoryPanel.this.sysinfoFiles);
			}
		}
		
		/**
		 * Saves the inventory document into the given file.
		 * 
		 * @param file	the file to save the inventory in.
		 * @param contents	the devices and their sysinfo.xml file contents (not used).
		 */
		private void saveInventory(final File file, final Map<IntusDevice, byte[]> contents) {
			try {
				// Saves the merged document, not the raw bytes; an IOException is only logged.
				FileUtils.writeByteArrayToFile(file, XmlProcessor.serialize(InventoryPanel.this.inventoryDocument));
			} catch (final IOException ioe) {
				MyLogger.getInstance().logFileIOException(ioe);
			}
		}
	}	
	
}
