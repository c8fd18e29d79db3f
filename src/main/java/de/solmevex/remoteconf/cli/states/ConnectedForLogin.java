package de.solmevex.remoteconf.cli.states;

import de.solmevex.remoteconf.cli.CLI;
import de.solmevex.remoteconf.cli.StateContext;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.tcp.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Zeigt an, dass der State erreicht ist, bei dem der Task mit dem TCP-Service des Ziels verbunden ist und die Anmeldung
 * mit den uebergebenen Anmeldedaten prueft.
 */
class ConnectedForLogin extends AbstractState {

    /** Das Device mit dem eine Verbindung aufgebaut werden soll. */
    private final IntusDevice device;

    public ConnectedForLogin(StateContext stateContext, IntusDevice device) {
        super(stateContext);
        this.device = device;
    }

    @Override
    protected boolean isTransitionAllowed(AbstractState oldState) {
        return (oldState instanceof FeaturesRequested);
    }

    @Override
    public void doWork() {
        // Wenn kein Login notwendig ist, direkt zu LoggedIn wechseln
        LoginData authData = stateContext.getTask().getAuthData();
        // Null login data, as produced by the debug authNone password, skips authentication and
        // goes straight to LoggedIn.
        if (authData == null) {
            stateContext.setState(new LoggedIn(stateContext, device));
            return;
        }

        // The finally block wipes the password as soon as login returns or throws, which can be
        // before the listener reports the result. The LoginData holds no password afterwards.
        try {
            // Der Transaction-Listener für das Login
            ActionListener listener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Transaction transaction = (Transaction) e.getSource();
                    // ueberpruefen, ob die Anmeldung korrekt war
                    if (transaction.succeeded()) {
                        CLI.out.println("done");
                        // Built while ConnectedForLogin is still current, as LoggedIn requires.
                        stateContext.setState(new LoggedIn(stateContext, device));
                    } else {
                        stateContext.setState(new Error(stateContext, transaction.getErrorCode()));
                    }
                }

            };

            CLI.out.print("Logging in as user " + authData.getUser().toString().toLowerCase() + "...");
            device.getConnMan().login(authData, listener);
        } finally {
            // Passwort aus den Anmeldedaten löschen
            authData.wipePassword();
        }
    }
}
