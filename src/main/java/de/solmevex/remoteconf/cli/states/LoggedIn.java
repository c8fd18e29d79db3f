/*
 * Runs the task's actual work once login is done, choosing the next step by the task's type. An
 * upload is started on the device, and its completion listener moves to Uploaded with the received
 * bytes or to Error. A download first opens the local source file and moves to FileOpened, which
 * performs the transfer. A reset moves to DoReset, and any other task type goes to Error.
 */
package de.solmevex.remoteconf.cli.states;

import de.solmevex.remoteconf.cli.CLI;
import de.solmevex.remoteconf.cli.StateContext;
import de.solmevex.remoteconf.cli.tasks.AbstractTask;
import de.solmevex.remoteconf.cli.tasks.DownloadTask;
import de.solmevex.remoteconf.cli.tasks.ResetTask;
import de.solmevex.remoteconf.cli.tasks.UploadTask;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tcp.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Zeigt an, dass der State erreicht ist, bei dem der Task mit dem TCP-Service des Ziels verbunden ist und
 * Nachdem Login kann die eigentliche Aufgabe des Tasks ausgeführt werden.
 */
class LoggedIn extends AbstractState {

    /** Das Device mit dem eine Verbindung aufgebaut werden soll. */
    private final IntusDevice device;

    public LoggedIn(StateContext stateContext, IntusDevice device) {
        super(stateContext);
        this.device = device;
    }

    @Override
    protected boolean isTransitionAllowed(AbstractState oldState) {
        // Only ConnectedForLogin may come before this state; it arrives here either after a
        // successful login or immediately when the login data is null.
        return oldState instanceof ConnectedForLogin;
    }

    @Override
    public void doWork() {
        ActionListener listener = null;

        AbstractTask task = stateContext.getTask();

        // Upload
        if (task instanceof UploadTask) {
            // Called when the upload transaction completes; it decides the next state from the
            // transaction outcome instead of doWork doing so directly.
            listener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Transaction transaction = (Transaction) e.getSource();
                    // Hat der Upload geklappt?
                    AbstractState newState;
                    if (transaction.succeeded()) {
                        CLI.out.println("done");
                        // On success the transaction payload is cast to byte[] and passed on to
                        // Uploaded; a payload of any other type would throw ClassCastException
                        // inside the listener.
                        byte[] payload = (byte[]) transaction.getPayload();
                        newState = new Uploaded(stateContext, payload);
                    } else {
                        newState = new Error(stateContext, transaction.getErrorCode());
                    }
                    stateContext.setState(newState);
                }
            };
            String src = ((UploadTask) task).getSrc();
            CLI.out.print("Uploading " + src + "...");
            // Starte den Upload
            device.getConnMan().upload(src, listener);
        } else if (task instanceof DownloadTask) {
            String src = ((DownloadTask) task).getSrc();
            // Öffne den Stream zur uebergebenen Datei
            AbstractState newState;
            try {
                CLI.out.print("Opening file " + src + "...");
                File file = new File(src);
                FileInputStream istream = new FileInputStream(file);
                // The next state is constructed while the context still holds this LoggedIn, which
                // is what FileOpened's transition check requires; the file size is read after the
                // stream has opened successfully.
                newState = new FileOpened(stateContext, device, istream, file.length());
                CLI.out.println("done");
            } catch (IOException e) {
                // A missing or unreadable file makes FileInputStream throw FileNotFoundException,
                // an IOException; Error prints the message and exits already in its constructor.
                newState = new Error(stateContext, e.getMessage());
            }
            stateContext.setState(newState);
        } else if (task instanceof ResetTask) {
            // DoReset accepts only LoggedIn as its predecessor, so this is the only path that
            // reaches it.
            AbstractState newState = new DoReset(stateContext, device);
            stateContext.setState(newState);
        } else {
            // Reached for any AbstractTask subclass other than the three handled above; the task's
            // toString is used in the message.
            stateContext.setState(new Error(stateContext, task + "is not implemented yet"));
        }
    }
}
