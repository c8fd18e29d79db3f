package de.solmevex.remoteconf.cli;

import de.solmevex.remoteconf.cli.states.AbstractState;
import de.solmevex.remoteconf.cli.tasks.AbstractTask;

/**
 * Verwaltet den aktuellen Status (State) des Tasks.
 */
public class StateContext {
    /** Task, der ausgeführt werden soll. */
    private final AbstractTask task;

    /** aktueller Status des Tasks */
    private AbstractState state;

    /**
     * Erstellt einen neuen StateContext.
     * @param task - die auszuführenden Aufgaben
     */
    StateContext(AbstractTask task) {
        this.task = task;
    }

    /**
     * Liefert den aktuellen Status des Tasks.
     */
    public AbstractState getState() {
        return state;
    }

    /**
     * Setzt einen neuen Status für den Task und führt dessen Arbeit aus.
     * @param state - der neue Status
     */
    public void setState(AbstractState state) {
        // The state is stored before doWork runs, because the next state's constructor checks its
        // transition against getState(). doWork usually calls setState again, so a whole run nests
        // inside the first call.
        this.state = state;

        state.doWork();
    }

    /**
     * Liefert den auszufuehrenden Task.
     */
    public AbstractTask getTask() {
        return task;
    }

}
