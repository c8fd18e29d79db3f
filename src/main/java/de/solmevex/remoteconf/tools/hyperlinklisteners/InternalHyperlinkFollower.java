package de.solmevex.remoteconf.tools.hyperlinklisteners;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

/**
 * {@link javax.swing.event.HyperlinkListener} that follows links to anchors within the displayed
 * page ("#name") by scrolling the {@link JEditorPane} to that anchor. Other links are left to
 * other listeners, e.g. subpage links to {@link StatusPageSubHyperlinkFollower}.
 */
public class InternalHyperlinkFollower extends AbstractHyperlinkListener {

	/**
	 * The listener must be added to eventSource, because events from any other source are dropped.
	 */
	public InternalHyperlinkFollower(JEditorPane eventSource) {
		super(eventSource);
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Editor pane is not editable; ignore ENTERED and EXITED events:
		if ((e.getSource() == this.eventSource) && (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)) {
			String desc = e.getDescription();
			if (desc != null && desc.startsWith("#")) {
				this.eventSource.scrollToReference(desc.substring(1));
			}
		}
	}

}
