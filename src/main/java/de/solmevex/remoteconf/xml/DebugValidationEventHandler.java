/*
 * Lets JAXB go on past warnings and errors after the default handling, and stops only on fatal
 * errors.
 */
package de.solmevex.remoteconf.xml;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.DefaultValidationEventHandler;

class DebugValidationEventHandler extends DefaultValidationEventHandler{

	@Override
	public boolean handleEvent(ValidationEvent event) {
		super.handleEvent(event);
		return event.getSeverity() != ValidationEvent.FATAL_ERROR;
	}

}
