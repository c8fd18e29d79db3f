/*
 * An empty flex panel: construction runs createView, which adds no components and only
 * revalidates, so there is nothing to lay out or update.
 */
package de.solmevex.remoteconf.gui.panels.config.flex;

public class NullPanel extends AbstractFlexPanel
{

	/*****************************************************************************
	 * 
	 *                          Konstruktor
	 * 
	 *****************************************************************************/

	public NullPanel()
	{
		// Dialog View und Model generieren
		createView();
	}

	/*****************************************************************************
	 * 
	 *                           View Aufbau
	 * 
	 *****************************************************************************/

	protected void createView() 
	{
		revalidate();
	}

}
