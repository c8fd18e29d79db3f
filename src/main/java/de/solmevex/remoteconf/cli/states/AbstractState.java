package de.solmevex.remoteconf.cli.states;

import de.solmevex.remoteconf.cli.StateContext;

/**
 * Abstrakte Klasse, die alle States bestimmt.
 */
public abstract class AbstractState {
    /** Context, welchem dieser State beinhaltet. */
    protected final StateContext stateContext;

    /**
     * Erstellt einen neuen State und validiert, ob die Transition vom aktuellen State des Contexts zu diesem State
     * erlaubt ist.
     * @param stateContext - der Context, zu dem dieser State gehört
     * @throws IllegalStateException - Falls die Transition vom Vorgängerstate zu diesem State nicht erlaubt ist
     */
    AbstractState(StateContext stateContext) {
        this.stateContext = stateContext;

        // Transition validieren:
        AbstractState actualState = stateContext.getState();
        // This runs in the base constructor, before the subclass assigns its fields, so
        // isTransitionAllowed must not read them. The check uses the context's current state, so
        // the next state must be built before setState replaces it.
        if (!isTransitionAllowed(stateContext.getState())) {
            throw new IllegalStateException("Illegal transition from " + actualState + " to " + this);
        }
    }

    /**
     * Gibt an, ob der Transition vom übergebenen alten State zu diesem State erlaubt ist oder nicht.
     * @param oldState
     *            - der State, der bis zur Transition der aktuelle State ist
     * @return boolean
     */
    protected abstract boolean isTransitionAllowed(AbstractState oldState);

    /**
     * Beschreibt die Arbeit, die dieser State ausführen soll.
     */
    public abstract void doWork();

    @Override
    public String toString() {
        return getClass().getName();
    }
}
