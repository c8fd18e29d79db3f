/*
 * Holds MIME type strings for HTML and plain text as shared constants.
 */
package de.solmevex.remoteconf.tools;

public final class MimeTypes {

    public static final String TEXT_HTML = "text/html";
    public static final String TEXT_PLAIN = "text/plain";

}
