package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;

import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Container;

import javax.swing.Action;
import javax.swing.JButton;

/** Test support for the TCL terminal and status page panels: toolbar buttons. */
final class TclStatusPageSupport
{
	private TclStatusPageSupport()
	{
	}

	/** Clicks the toolbar button of the panel whose action has the given text key, without waiting. */
	static void clickToolbar(Container panel, String textKey)
	{
		String name = TextManager.get(textKey);
		JButton button = all(panel, JButton.class).stream()
			.filter(b -> b.getAction() != null && name.equals(b.getAction().getValue(Action.NAME))).findFirst()
			.orElseThrow(() -> new AssertionError("no toolbar button " + textKey));
		later(button::doClick);
	}
}
