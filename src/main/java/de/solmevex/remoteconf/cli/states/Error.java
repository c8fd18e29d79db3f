package de.solmevex.remoteconf.cli.states;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.cli.CLI;
import de.solmevex.remoteconf.cli.StateContext;

/**
 * Zeigt an, dass ein Fehler aufgetreten ist und beendet die Anwendung.
 */
class Error extends AbstractState {

    public Error(StateContext stateContext, String description) {
        // The message is printed and exitIrregularly is called while constructing, before setState
        // is reached.
        super(stateContext);

        // Fehlermeldung anzeigen:
        CLI.out.println(description);

        // Anwendung beenden:
        IntusRemoteConf.exitIrregularly();
    }

    @Override
    protected boolean isTransitionAllowed(AbstractState oldState) {
        // Any predecessor is accepted, so every state can fail into Error.
        return true;
    }

    @Override
    public void doWork() {
        // absichtlich leer
    }

}
