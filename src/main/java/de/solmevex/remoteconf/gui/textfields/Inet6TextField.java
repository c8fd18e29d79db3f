package de.solmevex.remoteconf.gui.textfields;

import java.awt.Dimension;

/**
 * Ein spezielles Textfeld für die Eingabe einer IPv6-Adresse
 */
@SuppressWarnings("serial")
public class Inet6TextField extends LimitedTextField {
	
	/** Alternative Größe aufgrund der längeren Adresse */
	private Dimension size;
	
	//-------------
	// Konstruktor
	//-------------

	public Inet6TextField() {
		
		// Oberklasse mit Länge von x Zeichen initialisieren
		super(40, 40);
		// Only the default height is kept. The width is that of a full 39-character address plus
		// 10 percent, e.g. 200 pixels measured gives 220.
		Dimension d = super.getPreferredSize();
		
		// Als neue Größe aufgrund der Adresslänge festlegen
		size = new Dimension(
			(int)(getFontMetrics(getFont()).stringWidth("0000:0000:0000:0000:0000:0000:0000:0000") * 1.1),
			d.height);
		
	}
	
	/*
	 * Überschriebene Methoden
	 * -----------------------------------------------------------------------------------------
	 */
	
	/**
	 * Überprüft, ob das Feld regulär verlassen werden darf
	 * @param mayBeEmpty Gibt an, ob das Feld auch leer sein darf
	 * @return Ergebnis der Prüfung
	 */	
	public boolean verifyInput(boolean mayBeEmpty)
 {
		
		// With mayBeEmpty, shouldYieldFocus of the verifier is used; otherwise the plain verify
		// result is returned.
		if (mayBeEmpty)
			return
				getInputVerifier().shouldYieldFocus(this);
		else
			return
				getInputVerifier().verify(this);
	}
	

	@Override
	public Dimension getPreferredSize() {
		
		// The size is fixed whatever the text, so layouts keep room for a full address.
		return size;
		
	}

	@Override
	public Dimension getMinimumSize() {
		
		return size;
		
	}	
	
}
