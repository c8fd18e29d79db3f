package de.solmevex.remoteconf.gui.textfields;

import com.jgoodies.binding.beans.PropertyConnector;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Label, das in einem Textfeld platziert und immer dann angezeigt wird, wenn keine Eingabe getätigt wurde
 */
public class EmptyTextFieldHint extends JLabel {

	//---------------
	// Instanzdaten
	//---------------
	
	private Document document;

	//------------
	// Konstruktor
	//------------
	
	public EmptyTextFieldHint(JTextComponent component) {
		
		// In der View platzieren
		this.document = component.getDocument();
		document.addDocumentListener(new DocumentHandler());
		setFont(component.getFont());
		setForeground(component.getForeground());
		setBorder(new EmptyBorder(component.getInsets()));
		setHorizontalAlignment(JLabel.LEADING);
		// The field's layout is replaced by BorderLayout so the added label fills the field inside
		// the insets copied above.
		component.setLayout(new BorderLayout());
		component.add(this);
		
		// Spiegele relevante Properties auf das Label . . .
		PropertyConnector.connect(component, "enabled", this, "enabled").updateProperty2();
		PropertyConnector.connect(component, "visible", this, "visible").updateProperty2();
			
		// This runs after the visible mirroring, so a field that already holds text hides the hint
		// from the start.
		updateVisibility();
		
	}
	
	//-----------------
	// Hilfsmethoden --
	//-----------------
	
	/**
	 * Aktualisiert die Sichtbarkeit dieses Labels
	 */
	private void updateVisibility() {
		
		setVisible(document.getLength() == 0);
		
	}		
	
	//-----------------
	// Hilfsklassen --
	//-----------------
	
	/**
	 * Dokumentlistener, der das übergeordnete EmptyTextFieldHint über Änderungen benachrichtigt
	 */
	private final class DocumentHandler implements DocumentListener {
		
		public void insertUpdate(DocumentEvent e) {
			
			updateVisibility();
		
		}

		public void removeUpdate(DocumentEvent e) {

			updateVisibility();
		}

		/**
		 * Attribute changes do not alter the length, so they cannot affect visibility.
		 */
		public void changedUpdate(DocumentEvent e) {}
		
	}


}
