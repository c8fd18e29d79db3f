/*
 * Renders each valid entry as two columns: the original cell on the left, at a width fitted to the
 * longest valid caption, and the element's tooltip as text on the right. Invalid elements render
 * as an empty label.
 */
package de.solmevex.remoteconf.xmldeviceconfig.binding;

import de.solmevex.remoteconf.xmldeviceconfig.rules.EnumerationElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * ComboBoxRenderer, der 2 Spalten anzeigt, in der recht die Tooltip-Information 
 * kommt und zwar immer, keine Abschaltungsmoeglichkeit
 * <p>
 * | S: 9600  |  xx Caption      |   P: None, 8 NTZ 1     |<br>
 * | S:19200  |  ww Caption      |   ...                  |<br>
 * |                                                        |<br>
 */
class XmlEnumComboBoxRendererWrapper2Columns extends XmlEnumComboBoxRendererWrapper {
	public XmlEnumComboBoxRendererWrapper2Columns(ListCellRenderer<? super EnumerationElement> listCellRenderer,
												  XmlTreeEnumerationNode xmlTreeEnumerationNode) {
		super(listCellRenderer, xmlTreeEnumerationNode);
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends EnumerationElement> list, EnumerationElement value,
												  int index, boolean isSelected, boolean cellHasFocus) {
		Component c = wrappedRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		boolean valid = xmlTreeEnumerationNode.isValid(value);
		
		// Erste Spalte - Feste Breite ermitteln
		Font font = c.getFont();
		FontMetrics metrics = c.getFontMetrics(font); // metrics are always the same for the same font
		// The width is recomputed on every call from valid captions only, plus 10 pixels; captions
		// measuring 40 and 70 pixels give 80.
		int maximumWidth = 0;
		for (EnumerationElement element : xmlTreeEnumerationNode.getEnumeration().getElements()) {
			if (xmlTreeEnumerationNode.isValid(element)) {
				int lineWidth = metrics.stringWidth(element.getCaption()) + 10;
				maximumWidth = Math.max(maximumWidth, lineWidth);
			}
		}
		
		// Finales Endergebnis
		if ((index != -1 || cellHasFocus) && valid) {			
			// Only list rows, or a focused cell, get the panel; the closed display, rendered with
			// index -1, otherwise shows the plain cell.
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(c, BorderLayout.WEST);
			Dimension size = c.getPreferredSize();
			// Giving every row the same preferred, minimum and current width lines up the second
			// column.
			size.width = maximumWidth;
			c.setPreferredSize(size);
			c.setMinimumSize(size);
			c.setSize(size);
			
			String tooltip = value.getTooltip();
			final JLabel label = new JLabel(tooltip != null ? tooltip : "");
			panel.add(label, BorderLayout.CENTER);
			
			// Copying the cell's colours carries the selection highlight across the whole row,
			// tooltip included.
			panel.setBackground(c.getBackground());
			panel.setOpaque(true);		
			label.setForeground(c.getForeground());
			
			c = panel;			
		}			
		// Rejected elements show nothing.
		return valid ? c : new JLabel();
	}

}
