package de.solmevex.remoteconf.tools;

/**
 * A page text together with the MIME type it was delivered with, see {@link MimeTypes}.
 */
public final class DataAndMimeType {

    private final String data;
    private final String mimeType;

    public DataAndMimeType(String data, String mimeType) {
        this.data = data;
        this.mimeType = mimeType;
    }

    public String getData() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }
}
