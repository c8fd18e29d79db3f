package de.solmevex.remoteconf.gui;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.tools.Debug;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * This class provides some methods for showing information and asking for user interaction.
 */
public final class MessageBox {

    /**
     * This enum contains information that are necessary to show a message box.
     */
    private enum MessageType {
        /**
         * Each icon is loaded once, when the enum is initialized.
         */
        INFORMATION("/img/info32x32.png", JOptionPane.INFORMATION_MESSAGE, "common.information"),
        WARNING("/img/warning32x32.png", JOptionPane.WARNING_MESSAGE, "common.warning"),
        ERROR("/img/error32x32.png", JOptionPane.ERROR_MESSAGE, "common.error");


        private final Icon icon;
        private final int optionPaneType;
        private final String titleKey;

        private MessageType(String iconPath, int optionPaneType, String titleKey) {
            this.icon = Resources.getIcon(iconPath);
            this.optionPaneType = optionPaneType;
            this.titleKey = titleKey;
        }

        /**
         * @return the icon of this message type.
         */
        public Icon getIcon() {
            return icon;
        }

        /**
         * @return the option pane type of this message type such as
         *         {@link JOptionPane#INFORMATION_MESSAGE}.
         */
        public int getOptionPaneType() {
            return optionPaneType;
        }

        /**
         * @return the title of this message type.
         */
        public String getTitle() {
            // Resolved on every call, so the title follows a language change.
            return TextManager.get(titleKey);
        }
    }

    /*** Private methods ***/

    /**
     * Shows the given message type.
     * 
     * @param type The message type.
     * @param key The message text or a key if the text manager should be used.
     * @param bypassTextManager Use the text as it is or resolve it via the text manager.
     * @param insertions The arguments for the place holders within the message string.
     */
    private static void showMessage(MessageType type, String key, boolean bypassTextManager,
            String... insertions) {
        String message;
        // When bypassing, the key is shown verbatim and the insertions are ignored.
        if (!bypassTextManager) {
            message = TextManager.get(key, insertions);
        } else {
            message = key;
        }

        // The message is always logged, even when dialogs are suppressed.
        Debug.out(message);
        // In debug no-messages mode no dialog is shown, so callers never block here.
        if (!Test.isDebugModeNoMessages()) {
            // -1 is JOptionPane.DEFAULT_OPTION.
            JOptionPane pane = new NarrowOptionPane(80, message, type.getOptionPaneType(), -1, type.getIcon());
            JDialog dialog = pane.createDialog(IntusRemoteConf.getMainWindow(), type.getTitle());
            // The dialog from createDialog is modal, so this blocks until the user closes it.
            dialog
                    .setVisible(true);
            // Disposed after closing, so each message creates a fresh dialog.
            dialog.dispose();
        }
    }

    /*** Public methods ***/

    /**
     * Shows an error message.
     * 
     * @param key The text {@code key}.
     * @param bypassTextManager Use the text as it is or resolve it via the text manager.
     */
    public static void showError(String key, boolean bypassTextManager) {
        // Passing true shows already translated or composed text as is.
        showMessage(MessageType.ERROR, key, bypassTextManager, TextManager.NO_INSERTIONS);
    }

    /**
     * Shows an error message.
     * 
     * @param key The text key.
     * @param insertions Placeholders can be replaced.
     */
    public static void showError(String key, String... insertions) {
        showMessage(MessageType.ERROR, key, false, insertions);
    }

    /**
     * Shows an error message.
     * 
     * @param key The text key.
     */
    public static void showError(String key) {
        showError(key, TextManager.NO_INSERTIONS);
    }

    /**
     * Shows a warning message.
     * 
     * @param key The text key.
     * @param insertions Placeholders can be replaced.
     */
    public static void showWarning(String key, String... insertions) {
        showMessage(MessageType.WARNING, key, false, insertions);
    }

    /**
     * Shows a warning message.
     * 
     * @param key The text key.
     */
    public static void showWarning(String key) {
        showWarning(key, TextManager.NO_INSERTIONS);
    }

    /**
     * Shows an information message.
     * 
     * @param key The text key.
     * @param bypassTextManager Use the text as it is or resolve it via the text manager.
     */
    public static void showInfo(String key, boolean bypassTextManager) {
        showMessage(MessageType.INFORMATION, key, bypassTextManager, TextManager.NO_INSERTIONS);
    }

    /**
     * Shows an information message.
     * 
     * @param key The text key.
     * @param insertions Placeholders can be replaced.
     */
    public static void showInfo(String key, String... insertions) {
        showMessage(MessageType.INFORMATION, key, false, insertions);
    }

    /**
     * Shows an information message.
     * 
     * @param key The text key.
     */
    public static void showInfo(String key) {
        showInfo(key, TextManager.NO_INSERTIONS);
    }

    /**
     * @param question The question to be asked.
     * @param title The title of the dialog.
     * @return True if the user pressed one of the YES buttons.
     */
    public static boolean requestYesNo(String question, String title) {
        // Closing the dialog returns CLOSED_OPTION, which counts as no.
        return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(IntusRemoteConf.getMainWindow(),
                question, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                Resources.getIcon("/img/question32x32.png"));
    }

    /**
     * @param question The question to be asked.
     * @param title The title of the dialog.
     * @return True if the user pressed one of the YES buttons.
     */
    public static boolean requestYesNoWarning(String question, String title) {
        return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(IntusRemoteConf.getMainWindow(),
                question, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * @param question The question to be asked.
     * @param title The title of the dialog.
     * @return True if the user pressed the OK button.
     */
    public static boolean requestOkCancelOption(String question, String title) {
        // Cancel and closing the dialog both return false.
        return JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(IntusRemoteConf.getMainWindow(),
                question, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    }
}
