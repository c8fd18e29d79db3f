/*
 * Base presentation model that calls the subclass's refresh() when it is constructed, when its
 * bean is replaced, and on any property change of the current bean, so component states follow the
 * bean.
 */
package de.solmevex.remoteconf.presentationmodels;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.beans.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class AbstractPresentationModel<B extends Model> extends PresentationModel<B> implements PropertyChangeListener
{
	public AbstractPresentationModel()
	{
		addBeanPropertyChangeListener(this);
		refresh();
	}

	@Override
	protected void onBeanChanged(B oldBean, B newBean)
	{
		refresh();
	}

	protected abstract void refresh();

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		refresh();
	}
}
