/*
 * Stores GUI settings in the per-user Java Preferences node intusremoteconf and hands out one
 * shared instance through getInstance. Each setter writes its keys and flushes the node at once.
 * Each getter reads with a default, so an empty store still yields usable values.
 */
package de.solmevex.remoteconf.tools;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.datatype.RemoteConfVersion;
import de.solmevex.remoteconf.tools.comparators.DeviceLocationComparator;

import java.awt.Rectangle;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class SettingsManager {

    private static final String PREF_ROOT = "intusremoteconf";

    private final Preferences pref;

    private static final class InstanceHolder {

        /**
         * Created on first use of the holder class, which the JVM initializes once and
         * thread-safely.
         */
        static final SettingsManager INSTANCE = new SettingsManager();
    }

    public static SettingsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SettingsManager() {
        pref = Preferences.userRoot().node(PREF_ROOT);
    }

    /**
     * A failed flush is logged instead of thrown, so setters never fail on the backing store.
     */
    private void flush() {
        try {
            pref.flush();
        } catch (BackingStoreException e) {
            MyLogger.getInstance().logBackingStoreException(e);
        }
    }

    /**
     * With nothing stored, all four keys fall back to 0, giving a 0x0 rectangle at 0,0.
     */
    public Rectangle getWindowBounds() {
        int top = pref.getInt("window.top", 0);
        int left = pref.getInt("window.left", 0);
        int width = pref.getInt("window.width", 0);
        int height = pref.getInt("window.height", 0);
        return new Rectangle(left, top, width, height);
    }

    /**
     * All four keys are written before the single flush.
     */
    public void setWindowBounds(Rectangle bounds) {
        pref.putInt("window.top", bounds.y);
        pref.putInt("window.left", bounds.x);
        pref.putInt("window.width", bounds.width);
        pref.putInt("window.height", bounds.height);
        flush();
    }

    public boolean getWindowMaximizedState() {
        return pref.getBoolean("window.maximized", false);
    }

    public void setWindowMaximizedState(boolean b) {
        pref.putBoolean("window.maximized", b);
        flush();
    }

    /**
     * Only the language code is kept, so Locale.GERMANY is stored as "de" and read back as a
     * Locale without a country. German is the default.
     */
    public Locale getLocale() {
        return new Locale(pref.get("language", Locale.GERMAN.getLanguage()));
    }

    public void setLocale(final Locale locale) {
        pref.put("language", locale.getLanguage());
        flush();
    }

    /**
     * The key is built from the description, so each filter keeps its own path. Returns null when
     * none is stored.
     */
    public String getFileFilterPath(String desc) {
        return pref.get("filefilter." + desc, null);
    }

    public void setFileFilterPath(String desc, String path) {
        pref.put("filefilter." + desc, path);
        flush();
    }

    public String getTreeComparatorClassName() {
        // Defaults to the canonical name of DeviceLocationComparator.
        return pref.get("tree.comparator", DeviceLocationComparator.class.getCanonicalName());
    }

    public void setTreeComparatorClassName(String sClassname) {
        pref.put("tree.comparator", sClassname);
        flush();
    }

    public boolean getTreeComparatorAscendingState() {
        return pref.getBoolean("tree.ascending", true);
    }

    /**
     * Writes tree.ascending, the same key that getTreeComparatorAscendingState reads.
     */
    public void setTreeComparatorAscandingState(boolean bAscending) {
        pref.putBoolean("tree.ascending", bAscending);
        flush();
    }

    public long getLastVersionCheckTimestamp() {
        return pref.getLong("versioncheck.lasttime", 0L);
    }

    public void setLastVersionCheckTimestamp(long timestamp) {
        pref.putLong("versioncheck.lasttime", timestamp);
        flush();
    }

    public RemoteConfVersion getIgnoredVersion() {
        RemoteConfVersion value;
        // Stored text that fails to parse falls back to V0.00.00, which is also the default.
        try {
            value = RemoteConfVersion.parse(pref.get("versioncheck.ignoreversion", "V0.00.00"));
        } catch (Exception e) {
            value = RemoteConfVersion.parse("V0.00.00");
        }
        return value;
    }

    public void setIgnoredVersion(RemoteConfVersion ignoreVersion) {
        pref.put("versioncheck.ignoreversion", ignoreVersion.toString());
        flush();
    }

}
