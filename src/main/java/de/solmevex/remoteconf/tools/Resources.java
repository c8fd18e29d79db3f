package de.solmevex.remoteconf.tools;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;

import java.awt.Dimension;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

/**
 * Diese Klasse bietet Zugriff auf Resourcen wie Icons und externe Dateien. Auf
 * nicht gefundene Resourcen wird mittels {@link MyLogger} geloggt.
 *
 */
public final class Resources {

    /**
     * Names without a leading '/' resolve relative to the package of this class.
     */
    private static final Class<?> SOURCE = IntusRemoteConf.class;

    private Resources() {
    }

    /**
     * Ermittelt die URL einer Resource.
     *
     * @param name Der Dateiname der Resource innerhalb des resources-Ordners.
     * @return Die URL der Resource. Wenn nicht gefunden: <code>null</code>
     */
    public static URL getUrl(String name) {
        // Returns null for a missing resource. The miss is logged here, so callers need not log it
        // again.
        URL url = SOURCE.getResource(name);
        checkResource(url, name);
        return url;
    }

    /**
     * Ermittelt den InputStream einer Resource.
     *
     * @param name Der Dateiname der Resource innerhalb des resources-Ordners.
     * @return Der InputStream der Resource. Wenn nicht gefunden:
     * <code>null</code>
     */
    public static InputStream getStream(String name) {
        // The caller owns and must close the returned stream. It is null if the resource is
        // missing.
        InputStream is = SOURCE.getResourceAsStream(name);
        checkResource(is, name);
        return is;
    }

    /**
     * Ermittelt ein ImageIcon einer Resource.
     *
     * @param name Der Dateiname der Resource innerhalb des resources-Ordners.
     * @return Das Icon.
     */
    public static ImageIcon getIcon(String name) {
        // The icon is built from the URL returned by getUrl, so a missing resource is logged
        // before the icon is created.
        URL url = getUrl(name);
        return new ImageIcon(url);
    }

    /**
     * Ermittelt das skalierbare Icon einer Resource.
     *
     * @param name Der Dateiname der Resource innerhalb des resources-Ordners.
     * @return Das Icon in der Originalgröße des Bildes.
     */
    public static ResizableIcon getResizableIcon(String name) {
        ImageIcon icon = getIcon(name);
        Image image = icon.getImage();
        // The original image size becomes the icon's initial size, so the icon starts unscaled.
        int width = icon.getIconWidth();
        int height = icon.getIconHeight();
        return ImageWrapperResizableIcon.getIcon(image, new Dimension(width, height));
    }

    /**
     * There are two overloads because URL and InputStream lookups both report a miss as null.
     */
    private static void checkResource(URL url, String name) {
        if (url == null) {
            logMissingResource(name);
        }
    }

    private static void checkResource(InputStream is, String name) {
        if (is == null) {
            logMissingResource(name);
        }
    }

    private static void logMissingResource(String name) {
        MyLogger.getInstance().logResourceLoadFailure(name);
    }
}
