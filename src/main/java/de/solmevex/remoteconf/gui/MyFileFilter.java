package de.solmevex.remoteconf.gui;

import de.solmevex.remoteconf.tools.TextManager;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File filter with a translated description and a list of accepted extensions.
 */
public class MyFileFilter extends FileFilter {

    // @formatter:off
    public static final MyFileFilter XML_TERMINAL = new MyFileFilter("filefilter.terminallist", "xml");
    /**
     * XML_TERMINAL, XML_INVENTORY and XML_GENERIC all share "xml", so without a FileGroup they
     * share one saved directory.
     */
    public static final MyFileFilter BASECFG = new MyFileFilter("filefilter.icfg", "icfg");
    public static final MyFileFilter XML_INVENTORY = new MyFileFilter("filefilter.inventory", "xml");
    public static final MyFileFilter HTML = new MyFileFilter("filefilter.statuspage", "html");
    public static final MyFileFilter CSV = new MyFileFilter("filefilter.csv", "csv");
    public static final MyFileFilter TXT = new MyFileFilter("filefilter.txt", "txt");
    public static final MyFileFilter IFW = new MyFileFilter("filefilter.firmware", "ifw");
    public static final MyFileFilter IRFW = new MyFileFilter("filefilter.readerfirmware", "irfw");
    public static final MyFileFilter IRPA = new MyFileFilter("filefilter.readerparam", "irpa");
    public static final MyFileFilter IGMA = new MyFileFilter("filefilter.mask", "igma");
    public static final MyFileFilter IAA = new MyFileFilter("filefilter.audio", "iaa");
    public static final MyFileFilter IKF = new MyFileFilter("filefilter.keyboard", "ikf");
    public static final MyFileFilter PNG = new MyFileFilter("filefilter.png", "png");
    public static final MyFileFilter TCL = new MyFileFilter("filefilter.tcl", "tcl");
    public static final MyFileFilter ZIP = new MyFileFilter("filefilter.zip", "zip");
    /**
     * Only the first extension, "cer", is appended on save and used as the settings key.
     */
    public static final MyFileFilter CERTIFICATE = new MyFileFilter("filefilter.certificate", "cer", "crt", "der", "pem");
    public static final MyFileFilter CERTIFICATE_PEM = new MyFileFilter("filefilter.certificate_pem", "cer", "crt", "pem");
    public static final MyFileFilter PRIVATE_KEY = new MyFileFilter("filefilter.privatekey", "key", "pem");
    public static final MyFileFilter IRCF = new MyFileFilter("filefilter.ircf", "ircf");
    

    public static final MyFileFilter XML_GENERIC = new MyFileFilter("filefilter.xml", "xml");
    // @formatter:on

    /*** Instance members ***/
    /** We make use of Javas build-in FileFilter. */
    private final FileNameExtensionFilter extensionFilter;
    /** Key for getting a description of this filter. */
    private final String descriptionKey;

    /*** Constructors ***/

    /**
     * @param description Key of the description text. Also used to show a user friendly extension list.
     * @param extensions The accepted extensions.
     */
    public MyFileFilter(String description, String... extensions) {
        this.descriptionKey = description;
        // The raw key is the base filter's description, as seen in toString; getDescription
        // translates it. FileNameExtensionFilter rejects a null or empty extension list, so every
        // filter has at least one extension.
        this.extensionFilter = new FileNameExtensionFilter(description, extensions);
    }

    /**
     * @param f
     * @return Whether the given file f is accepted by this filter.
     */
    @Override
    public boolean accept(File f) {
        // Directories are accepted too, so the user can navigate into them.
        return this.extensionFilter.accept(f);
    }

    /**
     * @return This FileFilter in String representation.
     */
    @Override
    public String toString() {
        return this.extensionFilter.toString();
    }

    /**
     * @return A description of the FileFilter in form "descriptionKey (WildcardExtensionString)".
     */
    @Override
    public String getDescription() {
        String wildcardExtensionString = createWildcardExtensionString();

        // Without a description key, only the wildcard list is shown.
        return this.descriptionKey != null ? TextManager.get(this.descriptionKey) + " ("
                + wildcardExtensionString + ")" : wildcardExtensionString;
    }

    /**
     * @return The extensions of the FileFilter in form "*.extension1, *.extention2, ...".
     */
    private String createWildcardExtensionString() {
        StringBuilder builder = new StringBuilder();
        String[] extensions = this.extensionFilter.getExtensions();

        // 0 < extensionCount
        int extensionCount = extensions.length;

        // All but the last extension are followed by a separator. For cer, crt, der, pem this
        // gives "*.cer, *.crt, *.der, *.pem". With one extension the loop does not run.
        for (int extensionIndex = 0; extensionIndex <= extensionCount - 2; extensionIndex++) {
            builder.append("*.");
            builder.append(extensions[extensionIndex]);
            builder.append(", ");
        }
        builder.append("*.");
        builder.append(extensions[extensionCount - 1]);

        return builder.toString();
    }

    /**
     * @return The first extension of this FileFilter, without wildcard and dot.
     */
    public String getExtension() {
        // This first extension is what showSaveDialog appends and what keys the saved directory.
        String[] extensions = this.extensionFilter.getExtensions();
        // we only take the first extension
        return extensions[0];
    }
}
