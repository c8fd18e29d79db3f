/*
 * Implements the validation library's ValidationResultModel by holding one ValidationResult and
 * handing all listener bookkeeping to a PropertyChangeSupport whose event source is this model.
 * Callers replace the result through setResult. That call stores the new value and fires a
 * PROPERTY_RESULT change with the old and new results to both global and property-specific
 * listeners. Listeners are added, removed and listed through the same support object, so all of
 * them see the same events.
 */
package de.solmevex.remoteconf.gui.panels.config.flex;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class FlexValidationResultModel implements ValidationResultModel
{
	/**
	 * Created once in the constructor and never replaced. Every add, remove and get of listeners
	 * goes through it, so each event reports this model as its source.
	 */
	private PropertyChangeSupport propChangeSupport;

	private ValidationResult result;
	private Severity severity;
	private boolean errors;
	private boolean messages;

	/*****************************************************************************
	 * 
	 *                          Konstruktor
	 * 
	 *****************************************************************************/

	public FlexValidationResultModel()
	{
		propChangeSupport = new PropertyChangeSupport(this);
	}

	/*****************************************************************************
	 * 
	 * property change listeners
	 * 
	 *****************************************************************************/

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		propChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public PropertyChangeListener[] getPropertyChangeListeners()
	{
		return propChangeSupport.getPropertyChangeListeners();
	}

	public PropertyChangeListener[] getPropertyChangeListeners(String propertyName)
	{
		return propChangeSupport.getPropertyChangeListeners(propertyName);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		propChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		propChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		propChangeSupport.removePropertyChangeListener(listener);
	}

	/*****************************************************************************
	 * 
	 * from interface ValidationResultModel
	 * 
	 *****************************************************************************/

	public ValidationResult getResult()
	{
		return result;
	}

	public Severity getSeverity()
	{
		return severity;
	}

	public boolean hasErrors()
	{
		return errors;
	}

	public boolean hasMessages()
	{
		return messages;
	}

	public void setResult(ValidationResult result)
	{
		ValidationResult oldResult = this.result;
		this.result = result;
		// Fires only after the field is assigned, so a listener that calls getResult in its
		// handler sees the new value. PropertyChangeSupport skips the event when old and new are
		// equal and non-null, so passing the same result again notifies nobody.
		propChangeSupport.firePropertyChange(PROPERTY_RESULT, oldResult, result);
	}

}
