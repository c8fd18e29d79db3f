/*
 * Base for LBus configuration panels that share one LBusXmlTreeModel and use dialog padding.
 */
package de.solmevex.remoteconf.gui.panels.config.lbus;

import com.jgoodies.forms.factories.Paddings;

import de.solmevex.remoteconf.gui.panels.config.AbstractConfigurationPanel;

abstract class AbstractLBusPanel extends AbstractConfigurationPanel {
	protected final LBusXmlTreeModel model;
	/**
	 * Starts at -1, meaning no bus is chosen; subclasses index arrays with lbusId - 1, so it must
	 * be 1 or 2 by then.
	 */
	protected int lbusId = -1;
	
	protected AbstractLBusPanel(final LBusXmlTreeModel model) {
		super(model.xmlInfo);
		this.model = model;
		setBorder(Paddings.DIALOG);
	}
	
	protected void setLBusId(final int id) {
		lbusId = id;
	}

	protected abstract void createView();
}
