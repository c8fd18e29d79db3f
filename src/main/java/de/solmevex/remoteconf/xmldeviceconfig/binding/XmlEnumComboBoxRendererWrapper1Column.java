/*
 * Renders each entry with the combo box's own renderer, then greys out the elements the
 * enumeration node rejects.
 */
package de.solmevex.remoteconf.xmldeviceconfig.binding;

import de.solmevex.remoteconf.xmldeviceconfig.rules.EnumerationElement;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * ComboBoxRenderer, der nur 'die Hauptspalte' anzeigt
 * <p>
 * --- Beispiel:<br>
 * Element0: alleinstehende Caption<br>
 * S: 9600    xx Caption<br>
 * S:19200    yy Caption<br>
 */
class XmlEnumComboBoxRendererWrapper1Column extends XmlEnumComboBoxRendererWrapper {
	public XmlEnumComboBoxRendererWrapper1Column(ListCellRenderer<? super EnumerationElement> listCellRenderer,
												 XmlTreeEnumerationNode xmlTreeEnumerationNode) {
		super(listCellRenderer, xmlTreeEnumerationNode);
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends EnumerationElement> list, EnumerationElement value,
				   int index, boolean isSelected, boolean cellHasFocus) {
		Component c = wrappedRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The enabled state mirrors validity, so rejected elements look disabled while valid ones
		// render normally.
		c.setEnabled(xmlTreeEnumerationNode.isValid(value));
		// A disabled cell gets the list background, so a rejected element never shows the
		// selection highlight, even when hovered or selected.
		if (!c.isEnabled()) {
			c.setBackground(list.getBackground());
		}
		return c;
	}

}
