package de.solmevex.remoteconf.gui.textfields;

import de.solmevex.remoteconf.tools.TextLengthDocumentFilter;

import javax.swing.JTextField;

/**
 * Ein Textfeld, das die Zeichenanzahl begrenzt
 * @see TextLengthDocumentFilter
 */
class LimitedTextField extends JTextField {

	//------------
	// Konstruktor
	//------------
	
	public LimitedTextField(int length, int columns) {

		this(null, length, columns);
		
	}

	public LimitedTextField(String text, int length, int columns) {

		// Here length is passed as the column count, and setColumns below replaces it with
		// columns. The filter limits input to length characters.
		super(text, length);
		
		// Nur eine bestimmte Anzahl von Zeichen akzeptieren
		TextLengthDocumentFilter.apply(this, length);
		
		// Feldbreite definieren
		setColumns(columns);
		
	}

}
