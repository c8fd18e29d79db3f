/*
 * Supplies password-field echo characters: zero, which JPasswordField takes as showing plain text,
 * and the look-and-feel's echo character.
 */
package de.solmevex.remoteconf.tools;

import javax.swing.UIManager;

public final class PasswordFieldEchoCharHelper {

    public static final char SHOWCHAR = 0;
    public static final char HIDECHAR;

    static {
        char c = '*';
        try {
            // A missing or non-Character entry fails on cast or unboxing, so c keeps '*'.
            c = (Character) UIManager.get("PasswordField.echoChar");
        } catch (Exception ex) {
            ExceptionHelper.ignore(ex);
        }
        HIDECHAR = c;
    }

}
