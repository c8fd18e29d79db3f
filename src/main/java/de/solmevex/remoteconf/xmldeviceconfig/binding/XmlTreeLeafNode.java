package de.solmevex.remoteconf.xmldeviceconfig.binding;

import com.jgoodies.binding.value.ComponentValueModel;

import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.beans.PropertyChangeListener;

import org.apache.commons.lang3.StringUtils;

/**
 * Dieses Objekt entspricht einem {@link XmlTreeNode} und repräsentiert einen XML-Knoten mit Textinhalt, der als
 * {@link ComponentValueModel} gebunden werden kann.
 */
public abstract class XmlTreeLeafNode<T> extends XmlTreeNode implements ComponentValueModel {
	
	/** Wert beim Anlegen des Knotens */
	private final T initialValue;
	/** aktueller Wert des Modell-Objekts */
	private T value;
	/** Typ des Modell-Objekts (Klasse) */
	private final Class<T> clazz;
	
	/**
	 * text2Value runs here, before the subclass constructors, so overrides see their own fields
	 * still unset at this point.
	 */
	protected XmlTreeLeafNode(final XmlTreeNode parent, final XmlInfo xmlInfo, final String xPath, final Class<T> clazz) {
		super(parent, xmlInfo, xPath);
		this.clazz = clazz;
		this.value = text2Value(getText());
		this.initialValue = value;
	}
	
	/**
	 * With no element, nothing is written. The whole tree is updated only when the text actually
	 * changed.
	 */
	private void setText(final String text) {
		if (this.element != null) {
			String oldValue = getText();
			this.element.setText(text);
			if (!StringUtils.equals(oldValue, text)) {
				getRoot().update();
			}
		}
	}
	
	protected String getText() {
		return element != null ? element.getText() : null;
	}
	
	/**
	 * Konvertiert den physischen Text in die jeweilige Klasse.
	 * @param text Quelltyp (physischer Text im XML)
	 * @return T zielwert (für Modell)
	 */
	protected abstract T text2Value(final String text);
	
	/**
	 * Konvertiert einen Modellwert in den physischen Text.
	 * @param value T Modellwert
	 * @return String physischer Text im XML
	 */
	protected abstract String value2Text(final T value);
	
	/**
	 * Optionale Filterung des Wertes vor dem Setzen.
	 * @param newValue zu filternder Wert
	 * @return gefilterter Wert
	 */
	protected T filterValue(final T newValue) {
		return newValue;
	}
	
	public final T getInitialValue() {
		return initialValue;
	}
	
	@Override
	public final T getValue() {
		return value;
	}
	
	/**
	 * Setzt den gefilterten Wert, schreibt ihn als Text in das XML-Element und meldet die Änderung an die Beobachter.
	 * @param newValue neuer Wert (muss vom Typ T oder null sein)
	 * @see ComponentValueModel#setValue(Object)
	 * @see XmlTreeLeafNode#setText(String)
	 */
	@Override
	public final void setValue(final Object newValue) {
		// isInstance is false for null, so setValue(null) changes nothing and fires no event. The
		// current value is kept.
		if (clazz.isInstance(newValue)) {
			final T oldValue = value;
			final T newValueFiltered = filterValue((T) newValue);
			// The field is assigned before setText. Code reached through getRoot().update()
			// therefore already sees the new value.
			this.value = newValueFiltered;
			setText(value2Text(newValueFiltered));
			// The event carries the filtered value, which can differ from the argument passed in.
			firePropertyChange("value", oldValue, newValueFiltered);
		}
		else if (newValue != null) {
			throw new IllegalArgumentException("Illegal argument type " + newValue.getClass().getName() + " (expected "
					+ clazz.getName() + ")");
		}
	}
	
	/** Hängt einen Listener (PropertyChangeListener) an die Eigenschaft "value" an. */
	@Override
	public final void addValueChangeListener(final PropertyChangeListener l) {
		addPropertyChangeListener("value", l);
	}
	
	/** Entfernt einen Listener (PropertyChangeListener) von der Eigenschaft "value". */
	@Override
	public final void removeValueChangeListener(final PropertyChangeListener l) {
		removePropertyChangeListener("value", l);
	}
	
}
