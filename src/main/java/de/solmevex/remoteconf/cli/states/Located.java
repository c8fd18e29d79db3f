package de.solmevex.remoteconf.cli.states;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.cli.CLI;
import de.solmevex.remoteconf.cli.StateContext;
import de.solmevex.remoteconf.datatype.IntusDevice;

import java.util.concurrent.Future;

/**
 * Zeigt an, dass der State erreicht ist, bei dem das Ziel bereits im Netzwerk lokalisiert wurde und die IP-Adresse und die Ports bereits zur Verfuegung stehen.
 */
class Located extends AbstractState {

    /** Das Device mit dem eine Verbindung aufgebaut werden soll. */
    private final IntusDevice device;

    /**
     * Erstellt einen neuen State fuer den uebergebenen StateContext und das uebergebene Device.
     */
    Located(StateContext stateContext, IntusDevice device) {
        super(stateContext);
        this.device = device;
    }

    @Override
    protected boolean isTransitionAllowed(AbstractState oldState) {
        return oldState instanceof Start;
    }

    @Override
    public void doWork() {
        CLI.out.print("Establishing TCP connection to request features...");
        // This first connection serves only the feature request. FeaturesRequested connects again
        // for the login.
        Future<Boolean> future = device.getConnMan().connect();
        // Warte auf Ergebnis
        boolean connectionEstablished = false;
        try {
            // Blocks until the connect attempt finishes. A null result, an interruption or an
            // execution error all leave connectionEstablished false, and the exceptions are
            // logged.
            connectionEstablished = Boolean.TRUE.equals(future.get());
        } catch (Exception e) {
            MyLogger.getInstance().logIllegalState(e);
        }

        // Erzeuge als naechsten State ConnectedForFeatures oder Error, je nachdem, ob die Verbindung aufgebaut wurde
        if (Boolean.TRUE.equals(connectionEstablished)) {
            CLI.out.println("done");
            AbstractState newState = new ConnectedForFeatures(stateContext, device);
            stateContext.setState(newState);
        } else {
            // Error prints only failed; any details are in the log.
            AbstractState newState = new Error(stateContext, "failed");
            stateContext.setState(newState);
        }
    }
}
