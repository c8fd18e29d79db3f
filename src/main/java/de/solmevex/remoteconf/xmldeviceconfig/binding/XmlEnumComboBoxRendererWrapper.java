/*
 * Base for combo box renderers that decorate the renderer the combo box already has; it keeps that
 * renderer and the enumeration node, which the subclasses query for element validity while
 * painting.
 */
package de.solmevex.remoteconf.xmldeviceconfig.binding;

import de.solmevex.remoteconf.xmldeviceconfig.rules.EnumerationElement;

import javax.swing.ListCellRenderer;

/**
 * ComboBoxRenderer, der lesend-gesetzte Werte abstellt (im Vergleich zur ComboBoxDefaultRenderer)
 */
abstract class XmlEnumComboBoxRendererWrapper implements ListCellRenderer<EnumerationElement> {
	protected final ListCellRenderer<? super EnumerationElement> wrappedRenderer;
	protected final XmlTreeEnumerationNode xmlTreeEnumerationNode;

	public XmlEnumComboBoxRendererWrapper(ListCellRenderer<? super EnumerationElement> listCellRenderer,
										  XmlTreeEnumerationNode xmlTreeEnumerationNode) {
		this.wrappedRenderer = listCellRenderer;
		this.xmlTreeEnumerationNode = xmlTreeEnumerationNode;
	}
}
