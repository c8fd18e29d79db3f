package de.solmevex.remoteconf.beans.updatecheck;

import com.jgoodies.binding.beans.Model;

import de.solmevex.remoteconf.xml.adapter.SHA256HashAdapter;

import java.net.URI;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Datenbeseinhaltet alle Angaben zum Download der Datei.
 */
@XmlRootElement(name = "download")
public class Download extends Model {
    /** PropertyName des Feldes {@link #uri} */
    public static final String PROPERTY_URI = "uri";
    /** PropertyName des Feldes {@link #size} */
    public static final String PROPERTY_SIZE = "size";
    /** PropertyName des Feldes {@link #checksum} */
    public static final String PROPERTY_CHECKSUM = "checksum";
    /** PropertyName des Feldes {@link #filename} */
    public static final String PROPERTY_FILENAME = "filename";

    /** URI zum Herunterladen der Datei */
    private URI uri;
    /** Groesse der herunter zuladenden Datei */
    private Long size;
    /** SHA-256 Hash der herunter zuladenden Datei */
    private byte[] checksum;
    /** Dateiname der herunter zuladenden Datei */
    private String filename;

    /**
     * @return Liefert die URI zum Herunterladen der Datei.
     */
    @XmlElement(name = "uri")
    public URI getUri() {
        return uri;
    }

    /**
     * @param uri
     *            URI zum Herunterladen der Datei.
     */
    public void setUri(URI uri) {
        URI oldValue = this.uri;
        this.uri = uri;
        // The field is assigned before the event fires, so listeners reading the bean see the new
        // URI. Bindings find properties by the PROPERTY_ constants, which must match the getter
        // names.
        firePropertyChange(PROPERTY_URI, oldValue, uri);
    }

    /**
     * @return Liefert die Groesse der herunter zuladenden Datei.
     */
    @XmlElement(name = "size")
    public Long getSize() {
        // Null when the XML has no size element, so callers must check before unboxing.
        return size;
    }

    /**
     * @param size
     *            Groesse der herunter zuladenden Datei.
     */
    public void setSize(Long size) {
        Long oldValue = this.size;
        this.size = size;
        firePropertyChange(PROPERTY_SIZE, oldValue, size);
    }

    /**
     * @return byte[] - Das Checksum
     */
    @XmlElement(name = "checksum")
    @XmlJavaTypeAdapter(SHA256HashAdapter.class)
    public byte[] getChecksum() {
        // Returns the stored array itself, so changing its contents in place fires no property
        // change.
        return checksum;
    }

    /**
     * @param checksum
     *            Checksum
     */
    public void setChecksum(byte[] checksum) {
        byte[] oldValue = this.checksum;
        this.checksum = checksum;
        // Arrays compare by identity here, so a new array with the same hash bytes still fires an
        // event.
        firePropertyChange(PROPERTY_CHECKSUM, oldValue, checksum);
    }

    /**
     * @return Liefert den Dateiname der herunter zuladenden Datei.
     */
    @XmlElement(name = "filename")
    public String getFilename() {
        return filename;
    }

    /**
     * @param filename
     *            Dateiname der herunter zuladenden Datei.
     */
    public void setFilename(String filename) {
        String oldValue = this.filename;
        this.filename = filename;
        firePropertyChange(PROPERTY_FILENAME, oldValue, filename);
    }
}
