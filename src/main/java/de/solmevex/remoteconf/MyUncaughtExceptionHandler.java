/*
 * Handles throwables no thread caught: it logs each one with the thread's name through the shared
 * logger, then tells the user on stderr or in a dialog. A headless run always exits; with a GUI,
 * only an Error ends the program.
 */
package de.solmevex.remoteconf;

import de.solmevex.remoteconf.tools.TextManager;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private String getMessage() {
        return TextManager.get("msg.unexpectederror");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        // Logged first, so the trace is written before either branch can end the program.
        MyLogger.getInstance().logUncaughtException(t, thread);

        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(getMessage());

            // IntusRemoteConf beenden.
            IntusRemoteConf.exitIrregularly();
        } else {

            JOptionPane.showMessageDialog(null, getMessage(), TextManager.get("common.error"), JOptionPane.ERROR_MESSAGE);

            if (t instanceof Error) {
                // IntusRemoteConf beenden.
                IntusRemoteConf.exitIrregularly();
            }
        }
    }

}
