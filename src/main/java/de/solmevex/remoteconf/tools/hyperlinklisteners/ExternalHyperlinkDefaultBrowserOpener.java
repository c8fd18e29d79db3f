package de.solmevex.remoteconf.tools.hyperlinklisteners;

import de.solmevex.remoteconf.MyLogger;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

/**
 * {@link javax.swing.event.HyperlinkListener} that opens activated links in the system's default
 * browser.
 */
public class ExternalHyperlinkDefaultBrowserOpener extends AbstractHyperlinkListener {

	/**
	 * The listener must be added to eventSource, because events from any other source are dropped.
	 */
	public ExternalHyperlinkDefaultBrowserOpener(JEditorPane eventSource) {
		super(eventSource);
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if ((e.getSource() == this.eventSource) && (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)) {
			// A link the pane could not resolve to a URL has only its description.
			try {
				URI uri = e.getURL() != null ? e.getURL().toURI() : new URI(e.getDescription());
				Desktop.getDesktop().browse(uri);
			} catch (URISyntaxException | IOException | UnsupportedOperationException | SecurityException ex) {
				// The link simply does not open; the failure is only logged.
				MyLogger.getInstance().logException(ex);
			}
		}
	}

}
