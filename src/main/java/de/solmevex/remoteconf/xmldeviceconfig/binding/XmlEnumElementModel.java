package de.solmevex.remoteconf.xmldeviceconfig.binding;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * One such model exists per enumeration element. All of them read and write the selected value of
 * the same node, so they share that value rather than each holding its own.
 */
final class XmlEnumElementModel extends AbstractComponentValueModel {
	
	private final XmlTreeEnumerationNode xmlTreeEnumerationNode;
	
	public XmlEnumElementModel(final XmlTreeEnumerationNode xmlTreeEnumerationNode) {
		super();
		this.xmlTreeEnumerationNode = xmlTreeEnumerationNode;
		// Only changes of the node's "value" property are forwarded. Every element model
		// registered on this node receives every change.
		xmlTreeEnumerationNode.addPropertyChangeListener("value", new ParentPropertyChangeListener());
	}
	
	@Override
	public Object getValue() {
		return xmlTreeEnumerationNode.getValue();
	}
	
	@Override
	public void setValue(final Object newValue) {
		xmlTreeEnumerationNode.setValue(newValue);
	}
	
	/**
	 * Dieser Listener wird von {@link XmlTreeEnumerationNode} informiert, falls sich der ausgewählte Wert ändert. Er
	 * gibt das Ereignis mit diesem Modell als Quelle an dessen Beobachter weiter.
	 */
	private class ParentPropertyChangeListener implements PropertyChangeListener {
		
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			// The event is rebuilt so that listeners see this model as its source. The old and new
			// values are the node's and are passed on unchanged.
			final PropertyChangeEvent newEvent = new PropertyChangeEvent(XmlEnumElementModel.this, "value", evt.getOldValue(),
					evt.getNewValue());
			XmlEnumElementModel.this.firePropertyChange(newEvent);
		}
	}
	
}
