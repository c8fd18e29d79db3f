package de.solmevex.remoteconf.tools.hyperlinklisteners;

import de.solmevex.remoteconf.gui.panels.StatusPagePanel;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

/**
 * {@link javax.swing.event.HyperlinkListener} that is added to a {@link JEditorPane}
 * which displays html with links to status subpages.
 * A click on such a link displays the requested subpage in that {@link JEditorPane}.
 */
public class StatusPageSubHyperlinkFollower extends AbstractHyperlinkListener {
	
	private StatusPagePanel statusPagePanel;	// The panel whose editor pane must follow the hyperlinks


	/**
	 * The listener must be added to eventSource, because events from any other source are dropped.
	 */
	public StatusPageSubHyperlinkFollower(JEditorPane eventSource, StatusPagePanel statusPagePanel) {
		super(eventSource);
		this.statusPagePanel = statusPagePanel;
	}
	

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Editor pane is not editable; ignore ENTERED and EXITED events:
		if ( (e.getSource() == this.eventSource) && (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) ) {
			// Only links to subpages start with a slash
			String desc = e.getDescription();
			// Links without a leading slash are left alone here.
			if (desc.startsWith("/")) {
				// The panel shows the subpage path in its own editor pane.
				this.statusPagePanel.handleSublink(desc);
			}
		}
	}

}
