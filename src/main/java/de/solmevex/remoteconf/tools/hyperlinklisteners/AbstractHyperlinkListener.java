package de.solmevex.remoteconf.tools.hyperlinklisteners;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkListener;

/**
 * A simple hyperlink listener that stores the event source.
 */
abstract class AbstractHyperlinkListener implements HyperlinkListener {

	/**
	 * Subclasses compare each event's source with this pane, so events from other panes are
	 * ignored.
	 */
	protected final JEditorPane eventSource;
	
	
	AbstractHyperlinkListener(JEditorPane eventSource) {
		this.eventSource = eventSource;
	}


}
