/*
 * Top of the node tree, built without a parent; update reapplies read-only state from the top,
 * then revalidates every node bottom-up.
 */
package de.solmevex.remoteconf.xmldeviceconfig.binding;

import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

public final class XmlTreeRoot extends XmlTreeNode
{
	public XmlTreeRoot(XmlInfo xmlInfo, String xPath)
	{
		super(null, xmlInfo, xPath);
	}

	@Override
	public boolean validateBottomUp()
	{
		return super.validateBottomUp();
	}

	public void update()
	{
		passReadOnlyTopDown(false);
		validateBottomUp();
	}
}
