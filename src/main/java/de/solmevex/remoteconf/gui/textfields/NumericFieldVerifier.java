package de.solmevex.remoteconf.gui.textfields;

import de.solmevex.remoteconf.gui.MessageBox;

import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

/**
 * Prüft, ob eine Zahl gültig ist
 */
public class NumericFieldVerifier extends InputVerifier {
	
	final int maxVal;
	final int maxLength;
	
	public NumericFieldVerifier(int maxVal, int maxLength) {

		this.maxVal = maxVal;
		this.maxLength = maxLength;
		
	}

	@Override
	public boolean verify(JComponent input) {
		
		// Nur, wenn es sich um ein JFormattedTextField handelt . . .
		if (input instanceof JFormattedTextField) {
			
			// . . . ggf. mit Mask-Formatter . . .
			JFormattedTextField ftf = (JFormattedTextField)input;
			JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
			if (formatter != null) {
				String text = ftf.getText();
				
				// . . . mit den Methoden des Formatierers überprüfen
				try {
					// The formatter must yield a String; any other value type fails this cast,
					// which is not caught here.
					String val = (String)formatter.stringToValue(text);
					boolean rc = isValid(val);
					
					// Wenn OK, dann den (evtl. gekürzten) Ausgabetext des Formatters mit den Nutzdatenwerten (ohne Maskenzeichen) anzeigen
					if (rc) {
						// On success the text becomes the zero-padded value, e.g. " 7" with
						// maxLength 3 gives "007". The caret then goes to the start.
						ftf.setText(formatVal(val));
						ftf.setCaretPosition(0);
					}
					
					return rc;
				}
				catch (ParseException pe) { return false; }
				catch (NumberFormatException ne) { return false; }
			}
		}
		
	     // Components that are not a JFormattedTextField, or that have no formatter, always pass.
	     return true;
	     
	}
	
	@Override
	public boolean shouldYieldFocus(JComponent input) {
		
		boolean rc = verify(input);
		// The error message is shown only on this focus-leave path, never from verify itself.
		if (!rc)
			MessageBox.showError("msg.numericinputinvalid");
		return rc;
		
	}
	
	/**
	 * Validiert eine Nummer im Hinblick auf Vorgaben
	 * @param s Nummer als String
	 * @return Ergebnis der Prüfung
	 */
	private boolean isValid(String s) {
		
		try {
			String s1 = s.trim();
			int value = Integer.parseInt(s1);
			// Values from 0 to maxVal inclusive pass. Negative values and text that
			// Integer.parseInt rejects, including values beyond int range, fail.
			if (value < 0 || value > maxVal)				
				return false;
			return true;
		}
		catch (NumberFormatException e) { return false; }
		
	}
	
	/**
	 * Liefert einen auf eine fixe Länge aufgefüllten String
	 * @param s Zu formatierende Zahl
	 * @return Formatierte Zahl
	 */
	public String formatVal(String s) {
		
		// For example, maxLength 5 gives "%1$05d", which turns 42 into "00042". Longer numbers are
		// not cut.
		String format = "%1$0" + maxLength + "d";
		String s1 = s.trim();
		int val = Integer.parseInt(s1);
		return String.format(format, val);

	}
	
}
