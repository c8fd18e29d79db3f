package de.solmevex.remoteconf.cli.states;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.cli.StateContext;

/**
 * Zeigt an, dass der Task erfolgreich beendet wurde.
 */
class Finished extends AbstractState {

    /**
     * Erstellt einen neuen abschließenden State.
     */
    public Finished(StateContext stateContext) {
        super(stateContext);
    };

    @Override
    protected boolean isTransitionAllowed(AbstractState oldState) {
        // LoggedIn, Uploaded, FileOpened and DoReset are the only predecessors; any other state
        // throws IllegalStateException.
        return oldState instanceof LoggedIn || oldState instanceof Uploaded || oldState instanceof FileOpened
                || oldState instanceof DoReset;
    }

    @Override
    public void doWork() {
        // Anwendung schließen
        IntusRemoteConf.exit();
    }

}
