/*
 * Builds a tree with one root labelled with the reader count, one node per bus that has ports, one
 * node per port, and one leaf per active reader holding its offset-adjusted address. update()
 * first creates the bus and port nodes and records each port node by bus id and port id.
 * updateReaders then queries the XML document for each recorded port and hangs the matching
 * readers under it.
 */
package de.solmevex.remoteconf.gui.tree;

import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.tools.interfaces.UpdateReceiver;
import de.solmevex.remoteconf.xmldeviceconfig.rules.LBus;
import de.solmevex.remoteconf.xmldeviceconfig.rules.LBusConfiguration;
import de.solmevex.remoteconf.xmldeviceconfig.rules.LBusPort;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.util.HashMap;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

class LBusTreeModel extends DefaultTreeModel implements UpdateReceiver
{
	/** Structur: &lt;LBus ID&gt;&lt;Port ID, Offset&gt;&lt;Reader-Adresse&gt; */
	private final HashMap<Integer, HashMap<String, DefaultMutableTreeNode>> lbusPortStructure = new HashMap<>();
	private final XmlInfo xmlInfo;
	private final int maximumReaderCount;
	private final int maximumReaderCountFlex;

	public LBusTreeModel(LBusTree tree, XmlInfo xmlInfo, int maximumReaderCount, int maximumReaderCountFlex)
	{
		// There is no root yet; update() checks getRoot() for null so that its first call works.
		super(null);
		this.xmlInfo = xmlInfo;
		this.maximumReaderCount = maximumReaderCount;
		this.maximumReaderCountFlex = maximumReaderCountFlex;
	}

	/**
	 * Adds reader leaves under the port nodes recorded by update() and returns how many it added,
	 * so it must run after that map is filled.
	 */
	private int updateReaders(LBusConfiguration configuration)
	{
		int readerCount = 0;

		for (int lbusId : lbusPortStructure.keySet())
		{
			for (String portId : lbusPortStructure.get(lbusId).keySet())
			{
				XPathExpression<Element> expression;
				// A port stored under a null id matches every reader of the bus, whatever its port
				// element says.
				if (portId == null)
					expression = XPathFactory.instance().compile("/tclconfig/lbus[@id='" + lbusId + "']/reader", Filters.element());
				else
					expression = XPathFactory.instance().compile("/tclconfig/lbus[@id='" + lbusId + "']/reader[port='" + portId + "']", Filters.element());

				List<Element> readerElements = expression.evaluate(xmlInfo.getDocument());

				for (Element element : readerElements)
				{
					// Readers whose mode is "none" are skipped, so they neither appear in the tree
					// nor count toward the total.
					if (!"none".equals(element.getChild("mode").getText()))
					{
						// The leaf holds an Integer, which the renderer uses to choose the reader
						// icon; for example, offset 100 and address "5" give 105.
						int offset = ((LBusPort)lbusPortStructure.get(lbusId).get(portId).getUserObject()).getOffset();
						DefaultMutableTreeNode readerNode = new DefaultMutableTreeNode(offset + Integer.parseInt(element.getAttributeValue("address")));
						lbusPortStructure.get(lbusId).get(portId).add(readerNode);
						readerCount++;
					}
				}
			}
		}

		return readerCount;
	}

	@Override
	public void update()
	{
		// Clearing the map and the old children keeps a repeated update from adding duplicate
		// nodes.
		lbusPortStructure.clear();

		if (getRoot() != null)
			((DefaultMutableTreeNode)getRoot()).removeAllChildren();

		// The new root is filled off-screen and installed only at the end. setRoot then fires a
		// structure change, which makes the expander open the rows again.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		LBusConfiguration configuration = xmlInfo.getLBusConfiguration();

		// With no configuration the old root stays installed, its children already removed, and no
		// model event is fired.
		if (configuration != null)
		{
			for (LBus lbus : configuration.getLBusses())
			{
				DefaultMutableTreeNode lbusNode = new DefaultMutableTreeNode(lbus);

				// Buses without ports are left out and get no map entry, so updateReaders never
				// queries them.
				if (!lbus.getPorts().isEmpty())
					root.add(lbusNode);
				else
					continue;

				lbusPortStructure.put(lbus.getId(), new HashMap<String, DefaultMutableTreeNode>());
				for (LBusPort port : lbus.getPorts())
				{
					DefaultMutableTreeNode portNode = new DefaultMutableTreeNode(port);
					lbusNode.add(portNode);
					lbusPortStructure.get(lbus.getId()).put(port.getId(), portNode);
				}
			}

			int readerCount = updateReaders(configuration);
			// A positive flex limit selects the text with three values (count, maximum, flex
			// maximum); otherwise only count and maximum are shown.
			if (maximumReaderCountFlex > 0)
				root.setUserObject(TextManager.get("lbus.readercount_flex", String.valueOf(readerCount), String.valueOf(maximumReaderCount), String.valueOf(maximumReaderCountFlex)));
			else
				root.setUserObject(TextManager.get("lbus.readercount", String.valueOf(readerCount), String.valueOf(maximumReaderCount)));
			setRoot(root);
		}
	}
}
