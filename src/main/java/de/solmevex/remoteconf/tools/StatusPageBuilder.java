/*
 * Builds an HTML status page as one string. The constructor starts it with the head, the style
 * sheet and an open table. Callers append rows, and toString closes the table and the body. After
 * the first toString the page is finished: appends then throw IllegalStateException, while later
 * toString calls return the same text.
 */
package de.solmevex.remoteconf.tools;

public class StatusPageBuilder {

    /**
     * Defines the td classes, such as state_offline, virtual and firmware_headline, that cells in
     * appended rows can use. The table opened here is closed by TRAILER.
     */
    private static final String HEADER
            = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">"
            + "<html><head><style type=\"text/css\"> "
            + "body { background-color:#4d4d4d; font-family:Arial,Helvetica,sans-serif;}"
            + " a:link { color:#3366FF; }"
            + " a:visited { color:#3366FF; }"
            + " a:active { color:#3366FF; }"
            + " td {color:#FFFFFF;}"
            + " td.state_connecting {color:black;background-color:yellow;}"
            + " td.state_offline {color:white;background-color:red;}"
            + " td.state_rebooting {color:black;background-color:yellow;}"
            + " td.virtual {color:white;background-color:purple;}"
            + " td.virtual {color:white;background-color:purple;}"
            + " td.indented {margin-left:20px;}"
            + " td.firmware_headline {font-size:larger;font-weight:bold;}"
            + "</style>"
            + "<title></title></head><body>"
            + "<table border=\"0\" cellspacing=\"0\" cellpadding=\"2\" summary=\"\">";

    /**
     * A spacer row of two non-breaking-space cells.
     */
    private static final String EMPTY_ROW
            = "<tr><td>&nbsp;</td><td>&nbsp;</td></tr>";

    private static final String TRAILER = "</table></body></html>";

    private final StringBuilder sb;

    private boolean finished;

    public StatusPageBuilder() {
        this.sb = new StringBuilder(HEADER);
        this.finished = false;
    }

    public void appendEmptyRow() {
        if (finished) {
            throw new IllegalStateException();
        }
        sb.append(EMPTY_ROW);
    }

    /**
     * The text is appended unescaped, so callers pass ready table markup.
     */
    public void append(String str) {
        if (finished) {
            throw new IllegalStateException();
        }
        sb.append(str);
    }

    @Override
    public String toString() {
        // The flag makes sure TRAILER is appended only once.
        if (!finished) {
            sb.append(TRAILER);
            finished = true;
        }
        return sb.toString();
    }
}
