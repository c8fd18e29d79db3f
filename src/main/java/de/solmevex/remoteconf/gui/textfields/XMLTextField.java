package de.solmevex.remoteconf.gui.textfields;

import de.solmevex.remoteconf.tools.XMLValidTextDocumentFIlter;

import javax.swing.JTextField;

/**
 * Textfeld, bei dem die Eingabe nur im Hinblick auf XML gültiger Zeichen akzeptiert wird
 */
public class XMLTextField extends JTextField {
	
	//------------
	// Konstruktor
	//------------
	
	/**
	 * Konstruktor
	 */
	public XMLTextField() {
		// Input is limited to XML-valid characters by the document filter applied here in the
		// constructor.
		XMLValidTextDocumentFIlter.apply(this);
	}
	
}
