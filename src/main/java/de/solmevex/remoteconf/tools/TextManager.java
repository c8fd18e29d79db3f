/*
 * Gives access to GUI texts through one shared instance, which is created with the bundle name
 * i18n.GUI and Locale.GERMAN, and through static get shortcuts.
 */
package de.solmevex.remoteconf.tools;

import de.solmevex.remoteconf.AbstractTextManager;

import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

public final class TextManager extends AbstractTextManager {

    private static final class InstanceHolder {

        /**
         * Created on first use of the holder class, once and thread-safely.
         */
        static final TextManager INSTANCE = new TextManager();
    }

    public static TextManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static String get(String key) {
        return getInstance().getString(key);
    }

    public static String get(String key, String... insertions) {
        return getInstance().getString(key, insertions);
    }

    private TextManager() {
        super("i18n.GUI", Locale.GERMAN);
    }

    /**
     * An empty array for callers that must pass insertions but have none.
     */
    public static final String[] NO_INSERTIONS = ArrayUtils.EMPTY_STRING_ARRAY;

}
