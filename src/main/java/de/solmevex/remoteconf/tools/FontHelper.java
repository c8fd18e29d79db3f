package de.solmevex.remoteconf.tools;

import java.awt.Component;
import java.awt.Font;

public final class FontHelper {
	
	/**
	 * Renders the component so it displays in bold font
	 * @param c Component to embolden
	 */
	public static void embolden(Component c) {
		Font font = c.getFont();
		// getFont may return null; then the component is left unchanged.
		if (font != null) {
			Font fontBold = font.deriveFont(Font.BOLD);
			c.setFont(fontBold);
		}
	}

}
