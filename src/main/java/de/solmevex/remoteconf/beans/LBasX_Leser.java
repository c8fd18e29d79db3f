/*
 * Holds one on/off flag per reader address from MIN_LBAS to MAX_LBAS and reports an error when no
 * flag is set; each action bean owns one instance and reads it through getLeser.
 */
package de.solmevex.remoteconf.beans;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.tools.TextManager;

public class LBasX_Leser extends Model {
	public static final int MIN_LBAS = 0;
	public static final int MAX_LBAS = 16;
	/**
	 * Sized MAX_LBAS + 1 so that index 16 is valid; all flags start false, so a fresh model fails
	 * validate, and an index outside 0..16 throws ArrayIndexOutOfBoundsException.
	 */
	private boolean[] leser = new boolean[MAX_LBAS + 1];

	public ValidationResult validate() {
		ValidationResult result = new ValidationResult();
		boolean anyLeser = false;
		for (int i = MIN_LBAS; i <= MAX_LBAS; i++) {
			anyLeser = anyLeser || leser[i];
		}
		if (!anyLeser) {
			result.addError(TextManager.get("msg.lbasx.noreader"));
		}
		return result;
	}

	public void setLeser(int i, boolean vleser) {
		leser[i] = vleser;
	}

	public boolean getLeser(int i) {
		return leser[i];
	}

}
