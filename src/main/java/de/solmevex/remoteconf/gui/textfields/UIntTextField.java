package de.solmevex.remoteconf.gui.textfields;

import de.solmevex.remoteconf.tools.ExceptionHelper;

import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Textfeld, das nur ganzzahlige Werte bis zu einem bestimmten Schwellwert akzeptiert
 */
@SuppressWarnings("serial")
public class UIntTextField extends JTextField {
	
	/** Erforderliche Größe */
	private final Dimension size;

	public UIntTextField(int maxValue) {
		// The width is 1.5 times the width of maxValue's digits, e.g. maxValue 255 measures "255".
		setDocument(new PlainDocumentMaxValue(maxValue));
		
		Dimension d = super.getPreferredSize();
		size = new Dimension(
			(int)(getFontMetrics(getFont()).stringWidth(String.valueOf(maxValue)) * 1.5),
			d.height);		
	}
	
	public Dimension getPreferredSize() {
		
		return size;
		
	}

	public Dimension getMinimumSize() {
		
		return size;
		
	}	
	
	/**
	 * Abgeleitete Document-Klasse, die eine Zahl nur dann akzeptiert,
	 * wenn sie einen gewissen Wert nicht überschreitet
	 */
	@SuppressWarnings("serial")
	private class PlainDocumentMaxValue extends PlainDocument {
		
		private int maxValue;
		
		public PlainDocumentMaxValue(int maxValue) {
			this.maxValue = maxValue;
		}

		public void insertString(int offset, String str, AttributeSet attr)
				throws BadLocationException {
			
			if (str == null)
				return;
			
			// Text mit vorgeschlagener Änderung bilden
			int value = -1;
			// The candidate is the current text with str spliced in at offset, checked before the
			// document changes.
			String actualText = UIntTextField.this.getText();
			String newText = actualText.substring(0, offset) + str + actualText.substring(offset);

			// Leading zeros parse but count toward the digit limit: with maxValue 255, "025" is
			// accepted but "0255" is not.
			try
			{
				// Wert ermitteln
				value = Integer.parseInt(newText);
			}
			catch (Exception e) {
				// Input that does not parse is dropped silently. This covers letters, a lone "-",
				// and values beyond int range.
				ExceptionHelper.ignore(e);
				return;
			}
			
			// Nur einfügen, wenn der neue Wert nicht < 0 ist, nicht den Maximalwert überschreitet
			// und nach der Aktion keine mehr Stellen hat, als der Wert
			if (value >= 0 && value <= maxValue && newText.length() <= String.valueOf(maxValue).length())
				super.insertString(offset, str, attr);

		}
	}

}
