package de.solmevex.remoteconf.tools;

import java.util.Iterator;
import java.util.Set;

/**
 * Hilfsklasse für Set Operationen.
 *
 */
public final class SetUtils {

    /**
     * Diese Methode sollte nur verwendet werden, wenn äquivalente Objekte
     * verschiedene Hashcode liefern. Das Verhalten ist ineffizient.
     *
     * @param <T> Der Typ der Elemente.
     * @param set Die Menge, in der gesucht wird.
     * @param element Die gesuchte Element.
     * @return Das in der Suchmenge enthaltene gesuchte Element oder ein
     * äquivalentes Element dazu. Ansonsten wird <code>null</code> geliefert.
     */
    public static <T> T getElement(Set<T> set, T element) {
        // This is a linear scan using equals only, so a match is found even when hashCode differs.
        // It returns the set's own instance, not the argument.
        T elementOfSet = null;
        Iterator<T> iterator = set.iterator();
        // The loop stops at the first equal element. A null element throws NullPointerException.
        while (iterator.hasNext() && elementOfSet == null) {
            T el = iterator.next();
            if (element.equals(el)) {
                elementOfSet = el;
            }
        }
        return elementOfSet;
    }

}
