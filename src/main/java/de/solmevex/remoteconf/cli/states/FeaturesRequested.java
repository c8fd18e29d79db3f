package de.solmevex.remoteconf.cli.states;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.cli.CLI;
import de.solmevex.remoteconf.cli.StateContext;
import de.solmevex.remoteconf.datatype.IntusDevice;

import java.util.concurrent.Future;

/**
 * Zeigt an, dass der State erreicht ist, bei dem die Features des Ziels bereits abgefragt wurden.
 */
class FeaturesRequested extends AbstractState {
    /** Das Device mit dem eine Verbindung aufgebaut werden soll. */
    private final IntusDevice device;

    /**
     * Erstellt einen neuen State für den uebergebenen StateContext und das uebergebene Device.
     */
    FeaturesRequested(StateContext stateContext, IntusDevice device) {
        super(stateContext);
        this.device = device;
    }

    @Override
    protected boolean isTransitionAllowed(AbstractState oldState) {
        return (oldState instanceof ConnectedForFeatures);
    }

    @Override
    public void doWork() {
        // connect() is called again here, this time for the login step.
        CLI.out.print("Establishing TCP connection for login...");
        Future<Boolean> future = device.getConnMan().connect();
        boolean connectionEstablished = false;
        try {
            // get() blocks until the attempt ends. A null result counts as failure; an
            // interruption or execution error is logged and also counts as failure.
            connectionEstablished = Boolean.TRUE.equals(future.get());
        } catch (Exception e) {
            MyLogger.getInstance().logIllegalState(e);
        }

        // Erzeuge als nächsten State ConnectedForLogin oder Error, je nachdem, ob die Verbindung aufgebaut wurde
        if (Boolean.TRUE.equals(connectionEstablished)) {
            CLI.out.println("done");
            AbstractState newState = new ConnectedForLogin(stateContext, device);
            stateContext.setState(newState);
        } else {
            // Error prints only failed, and any exception has already been logged above.
            AbstractState newState = new Error(stateContext, "failed");
            stateContext.setState(newState);
        }
    }
}
