package de.solmevex.remoteconf.beans.updatecheck;

import com.jgoodies.binding.beans.Model;

import de.solmevex.remoteconf.datatype.RemoteConfVersion;
import de.solmevex.remoteconf.xml.adapter.RemoteConfVersionAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Beinhaltet Informationen zur neuesten Version.
 */
@XmlRootElement(name = "version")
public class VersionInfo extends Model {
    /** PropertyName des Feldes {@link #versionNumber} */
    public static final String PROPERTY_VERSIONNUMBER = "versionNumber";
    /** PropertyName des Feldes {@link #releaseDate} */
    public static final String PROPERTY_RELEASEDATE = "releaseDate";
    /** PropertyName des Feldes {@link #download} */
    public static final String PROPERTY_DOWNLOAD = "download";

    /** Nummer der neuesten Version */
    private RemoteConfVersion versionNumber;
    /** Release-Datum der neuesten Version */
    private Date releaseDate;
    /** Daten über den Download der Vesion */
    private Download download;

    /**
     * @return version-number
     */
    @XmlElement(name = "version-number")
    @XmlJavaTypeAdapter(RemoteConfVersionAdapter.class)
    public RemoteConfVersion getVersionNumber() {
        // Read from and written to the version-number element through RemoteConfVersionAdapter.
        // Null if the element is absent.
        return versionNumber;
    }

    /**
     * @param versionNumber
     *            version-number
     */
    public void setVersionNumber(RemoteConfVersion versionNumber) {
        RemoteConfVersion oldValue = this.versionNumber;
        this.versionNumber = versionNumber;
        firePropertyChange(PROPERTY_VERSIONNUMBER, oldValue, versionNumber);
    }

    /**
     * @return Liefert das Release-Datum der neuesten Version
     */
    @XmlElement(name = "release-date")
    public Date getReleaseDate() {
        // Returns the stored Date itself, so mutating it changes this bean without any property
        // change event.
        return releaseDate;
    }

    /**
     * @param releaseDate
     *            Release-Datum der neuesten Version
     */
    public void setReleaseDate(Date releaseDate) {
        Date oldValue = this.releaseDate;
        this.releaseDate = releaseDate;
        firePropertyChange(PROPERTY_RELEASEDATE, oldValue, releaseDate);
    }

    /**
     * @return Liefert die Daten über den Download der aktuellen Version.
     */
    @XmlElement(name = "download")
    public Download getDownload() {
        return download;
    }

    /**
     * @param download
     *            Daten über den Download der aktuellen Version.
     */
    public void setDownload(Download download) {
        Download oldValue = this.download;
        this.download = download;
        // Replacing the Download fires one event for the whole object. Changes inside a Download
        // are reported only to that Download's own listeners.
        firePropertyChange(PROPERTY_DOWNLOAD, oldValue, download);
    }
}
