/*
 * Delegates every combo box model call to a wrapped model, but filters selection through the
 * enumeration node so that an element the node rejects cannot become selected. The factory
 * installs it over the model it has just built, so list contents and listeners stay those of the
 * wrapped model.
 */
package de.solmevex.remoteconf.xmldeviceconfig.binding;

import de.solmevex.remoteconf.xmldeviceconfig.rules.EnumerationElement;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

/**
 * Wraps the ComboxBox Model. XMLTreeEnumerationNode kann nun gefragt werden,
 * <br>ist Eintrag selektierbar oder nur Lesend
 */
final class XmlEnumComboBoxModelWrapper implements ComboBoxModel<EnumerationElement> {
	private final ComboBoxModel<EnumerationElement> wrappedModel;
	private final XmlTreeEnumerationNode xmlTreeEnumerationNode;

	public XmlEnumComboBoxModelWrapper(ComboBoxModel<EnumerationElement> wrappedModel, 
			XmlTreeEnumerationNode xmlTreeEnumerationNode) {
		this.wrappedModel = wrappedModel;
		this.xmlTreeEnumerationNode = xmlTreeEnumerationNode;
	}

	@Override
	public int getSize() {
		return wrappedModel.getSize();
	}

	@Override
	public EnumerationElement getElementAt(int index) {
		return wrappedModel.getElementAt(index);
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		wrappedModel.addListDataListener(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		wrappedModel.removeListDataListener(l);
	}

	@Override
	public void setSelectedItem(Object anItem) {
		// Anything that is not an EnumerationElement, null included, and any element the node
		// rejects is silently dropped, leaving the previous selection in place.
		if (anItem instanceof EnumerationElement) {
			if (xmlTreeEnumerationNode.isValid((EnumerationElement) anItem)) {
				wrappedModel.setSelectedItem(anItem);
			}
		}
	}

	@Override
	public Object getSelectedItem() {
		return wrappedModel.getSelectedItem();
	}
}
