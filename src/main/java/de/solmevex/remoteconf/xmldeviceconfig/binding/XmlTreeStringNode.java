/*
 * Leaf node whose value is the element's text, unchanged in both directions. An attached text
 * field supplies focus, so rules ignored while not editing apply only while that field has focus.
 */
package de.solmevex.remoteconf.xmldeviceconfig.binding;

import de.solmevex.remoteconf.gui.textfields.XMLTextField;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

public final class XmlTreeStringNode extends XmlTreeLeafNode<String>
{
	private XMLTextField textField;

	public XmlTreeStringNode(XmlTreeNode parent, XmlInfo xmlInfo, String xPath)
	{
		super(parent, xmlInfo, xPath, String.class);
		setValue(text2Value(getText()));
	}

	@Override
	protected String text2Value(String text)
	{
		return text;
	}
	
	@Override
	protected String value2Text(String value)
	{
		return value;
	}
	
	public void setXMLTestField(XMLTextField textField)
	{
		this.textField = textField;
	}

	@Override
	public boolean hasFocus()
	{
		if (textField != null)
			return textField.hasFocus();
		else
			return false;
	}

	/**
	 * Reruns read-only propagation and validation from the root so that focus-dependent rules are
	 * rechecked after the field gains or loses focus.
	 */
	public void updateFocusChange()
	{
		XmlTreeRoot root = findRoot();
		if (root != null)
			root.update();
	}
}
