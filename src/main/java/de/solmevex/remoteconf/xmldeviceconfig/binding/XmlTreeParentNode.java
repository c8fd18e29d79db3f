/*
 * Concrete node for a grouping element, with no behaviour beyond the base node.
 */
package de.solmevex.remoteconf.xmldeviceconfig.binding;

import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

public final class XmlTreeParentNode extends XmlTreeNode
{
	public XmlTreeParentNode(XmlTreeNode parent, XmlInfo xmlInfo, String xPath)
	{
		super(parent, xmlInfo, xPath);
	}
}
