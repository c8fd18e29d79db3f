/*
 * Swallows exceptions normally, but rethrows them wrapped as unchecked while debug mode is active.
 */
package de.solmevex.remoteconf.tools;

import de.solmevex.remoteconf.Test;

public class ExceptionHelper {
	
	public static void ignore(Exception e) {
		if (Test.isDebugModeActive()) {
			throw new RuntimeException(e);
		}
	}
	
}
