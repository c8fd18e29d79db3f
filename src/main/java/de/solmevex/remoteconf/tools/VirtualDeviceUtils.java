package de.solmevex.remoteconf.tools;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.tcp.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Virtual devices keep their files in the working directory, named as serial + "." + file name.
 */
public final class VirtualDeviceUtils {

    /**
     * Speichert eine Datei im aktuellen Verzeichnis. Es wird der serial des
     * virtuellen Devices und der Name des Filesystem (z.B. eeprom) verwendet.
     */
    public static void download(String serial, String fileName, long fileSize, InputStream istream, ActionListener observer) {
        boolean success = false;
        String errMsg = null;
        FileOutputStream ostream = null;

        try {
            // Only the last path component is kept, so a name containing directories still lands
            // in the working directory.
            String filename = FilenameUtils.getName(fileName);
            File file2write = new File(serial + "." + filename);
            // An existing file is moved aside to name + ".old" before it is overwritten.
            if (file2write.exists()) {
                file2write.renameTo(new File(file2write.getName() + ".old"));
            }
            ostream = new FileOutputStream(file2write);
            IOUtils.copy(istream, ostream);
            success = true;
        } catch (IOException e) {
            success = false;
            errMsg = e.getMessage();
            MyLogger.getInstance().logFileIOException(e);
        } finally {
            // The observer is always notified, also on failure. On an IOException, the message is
            // passed along in the transaction.
            IOUtils.closeQuietly(ostream);
            // A RuntimeException still reaches this point, with success false and a null message.
            Transaction transaction = new Transaction(success, Boolean.FALSE, errMsg, fileName);

            ActionEvent event = new ActionEvent(transaction,
                    ActionEvent.ACTION_PERFORMED, "");
            observer.actionPerformed(event);
        }
    }

    /**
     * Liest eine (Text-) Datei aus dem aktuellen Verzeichnis zurück. Dem
     * Dateinamen wird der serial vorangestellt.
     *
     * @return Der Dateiinhalt oder <code>null</code> bei einem Lesefehler.
     */
    public static String downloadFileString(String serial, String fileName) {

        FileInputStream istream = null;
        String data = null;

        try {
            // The file name is stripped to its last component, as in download.
            File file = new File(serial + "." + FilenameUtils.getName(fileName));
            istream = new FileInputStream(file);
            // The file length is only an initial buffer size. The copy reads until end of stream.
            ByteArrayOutputStream ostream = new ByteArrayOutputStream((int) file.length());
            IOUtils.copy(istream, ostream);
            // Bytes are decoded as UTF-8. A missing file gives an IOException, so null is
            // returned.
            data = new String(ostream.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e1) {
            MyLogger.getInstance().logFileIOException(e1);
        } finally {
            IOUtils.closeQuietly(istream);
        }

        return data;
    }

    /**
     * Liest eine (Binär-) Datei aus dem aktuellen Verzeichnis aus. Dem
     * Dateinamen wird der serial vorangestellt.
     *
     * @param observer erhält die Transaktion; fehlt die Datei, ist sie nicht
     * erfolgreich und enthält keine Daten.
     */
    public static void upload(String serial, String fileName,
            ActionListener observer) {

        FileInputStream istream = null;
        // A null value here marks failure. The failure transaction is built in the finally block,
        // so the observer always receives one.
        Transaction transaction = null;

        try {
            File file = new File(serial + "." + FilenameUtils.getName(fileName));
            istream = new FileInputStream(file);
            ByteArrayOutputStream ostream = new ByteArrayOutputStream((int) file.length());
            IOUtils.copy(istream, ostream);
            byte[] data = ostream.toByteArray();
            // On success, the transaction carries the whole file content as a byte array.
            transaction = new Transaction(true, data, null, fileName);
        } catch (IOException e1) {
            MyLogger.getInstance().logFileIOException(e1);
        } finally {
            IOUtils.closeQuietly(istream);
            if (transaction == null) {
                transaction = new Transaction(false, null, null, fileName);
            }

            ActionEvent e = new ActionEvent(transaction, ActionEvent.ACTION_PERFORMED, "");
            observer.actionPerformed(e);
        }
    }
}
