package de.solmevex.remoteconf;

import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.Reader;
import de.solmevex.remoteconf.tcp.exceptions.DisconnectException;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlRuleParseException;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.KeyException;
import java.security.cert.CertificateException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.SystemUtils;
import org.xml.sax.SAXException;

/**
 * Singleton that writes this application's log messages through the logger for its package, into
 * two rotating files in a per-user directory. Message texts come from the "i18n.LogMessages"
 * bundle in the default locale.
 */
public final class MyLogger extends AbstractTextManager {

    /**
     * %g is the FileHandler generation number, so with LOG_FILE_COUNT 2 the files are
     * RemoteConf0.log and RemoteConf1.log.
     */
    private static final String LOG_FILE_WINDOWS = "RemoteConf%g.log";
    private static final String LOG_FILE_LINUX = "remoteconf%g.log";
    /**
     * 100 * 1024 = 102400 bytes per file, so at most about 200 KiB of log in total. With append
     * true, a restart continues the existing file instead of truncating it.
     */
    private static final int LOG_FILE_MAX_SIZE = 100 * 1024;
    private static final int LOG_FILE_COUNT = 2;

    private static final String LOGGER_NAME = "de.solmevex.remoteconf";
    /**
     * In java.util.logging the root logger has the name "".
     */
    private static final String LOGGER_NAME_GLOBAL = "";

    /**
     * The JVM initialises the holder class only on the first getInstance call, and only once
     * across threads, so no locking is needed.
     */
    private static final class InstanceHolder {
        // Thread safe. Sicher, dass die Instanz erst beim ersten loggen erzeugt wird.
        static final MyLogger INSTANCE = new MyLogger();
    }

    public static MyLogger getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Loggers named below this package hand their records up to this logger and its file handler.
     */
    private final Logger LOGGER = Logger.getLogger(LOGGER_NAME);
    /**
     * Holds baseName + language + key for every missing text already reported. It is never
     * cleared, so it grows by one entry per distinct missing key.
     */
    private final HashSet<String> missingKeysLogged = new HashSet<>();

    private MyLogger() {
        super("i18n.LogMessages", Locale.getDefault());
        try {
            File log2ndLevelDir;
            File logFile;
            if (SystemUtils.IS_OS_WINDOWS) {
                File logRootDir = new File(System.getenv("APPDATA"));
                File log1stLevelDir = new File(logRootDir, "INTUS");
                log2ndLevelDir = new File(log1stLevelDir, "RemoteConf");
                logFile = new File(log2ndLevelDir, LOG_FILE_WINDOWS);
            } else {
                File logRootDir = new File(System.getProperty("user.home"));
                File log1stLevelDir = new File(logRootDir, ".intus");
                log2ndLevelDir = new File(log1stLevelDir, "remoteconf");
                logFile = new File(log2ndLevelDir, LOG_FILE_LINUX);
            }
            // FileHandler does not create missing directories, so the whole chain is created
            // first. A failure is reported through the catch block below.
            if (!log2ndLevelDir.exists()) {
                boolean succeeded = log2ndLevelDir.mkdirs();
                if (!succeeded) {
                    throw new IOException("Could not create " + log2ndLevelDir.getPath());
                }
            }

            // Maximal LOG_FILE_COUNT Dateien von maximal LOG_FILE_MAX_SIZE Bytes
            StreamHandler handler = new FileHandler(logFile.getAbsolutePath(), LOG_FILE_MAX_SIZE, LOG_FILE_COUNT, true);

            MyLogFormatter formatter = new MyLogFormatter();

            // Records from LOGGER also reach the root logger's handlers. Its console output is
            // therefore switched off unless debug mode is active, so messages are not printed
            // twice. Every other root handler gets level ALL and the same format.
            for (Handler h : Logger.getLogger(LOGGER_NAME_GLOBAL).getHandlers()) {
                if(h instanceof ConsoleHandler && !Test.isDebugModeActive()) {
                    h.setLevel(Level.OFF);
                } else {
                    h.setLevel(Level.ALL);
                    h.setFormatter(formatter);
                }
            }

            // The logger level filters before any handler sees a record, so both the logger and
            // its handlers are set to ALL.
            LOGGER.setLevel(Level.ALL);
            LOGGER.addHandler(handler);
            // This also covers handlers attached to this logger elsewhere, not just the file
            // handler added above.
            for (Handler h : LOGGER.getHandlers()) {
                h.setLevel(Level.ALL);
                h.setFormatter(formatter);
            }
        } catch (IOException e) {
            // The instance is still created after a failure. Records then reach only the root
            // logger's handlers, and there is no log file.
            String message = TextManager.get("msg.logerror", e.getClass().getName(), e.getMessage());

            // A dialog cannot be shown without a display, so headless runs print to stderr
            // instead.
            if (GraphicsEnvironment.isHeadless()) {
                System.err.println(message);
            } else {
                JOptionPane.showMessageDialog(null, message);
            }
        }
    }

    /**
     * Version der Anwendung loggen.
     * @param version String mit Versionsdaten.
     */
    void logVersion(String version) {
        doLog(Level.INFO, getString("log.version", version));
    }

    /**
     * Java-Version, unter der diese Anwendung gestartet wurde, loggen.
     */
    void logVersionJava() {
        doLog(Level.INFO, getString("log.versionjava", System.getProperty("java.version")));
    }

    /**
     * Betriebssystem, auf dem diese Anwendung gestartet wurde, loggen.
     * Hierzu wird System.getProperty() verwendet.
     */
    void logOS() {
        // Under a security manager getProperty may throw. The OS line is then skipped rather than
        // failing the caller.
        try {
            String osName = System.getProperty("os.name");
            String osVersion = System.getProperty("os.version");
            String osArch = System.getProperty("os.arch");

            doLog(Level.INFO, getString("log.osinfo", osName, osVersion, osArch));
        } catch (SecurityException e) {
        }
    }

    /**
     * Multicast-Fehler loggen.
     *
     * @param nicName
     *            Name der Netzwerkkarte, auf der der Fehler auftrat.
     */
    public void logMulticastError(String nicName) {
        doLog(Level.SEVERE, getString("log.multicasterror", nicName));
    }

    /**
     * Netzwerk-Fehler loggen.
     *
     * @param nicName
     *            Name der Netzwerkkarte, auf der der Fehler auftrat.
     * @param e
     *            Exception, die beim Auftreten des Fehlers gemeldet wurde.
     *
     */
    public void logNetworkIoError(String nicName, SocketException e) {
        // nicName == null, wenn alle Netzwerkkarten betroffen sind.
        boolean logWholeException = nicName == null;

        nicName = nicName != null ? nicName : getString("log.networkfailureall");

        // A single NIC logs only the exception message. When nicName was null (all NICs), the
        // message part is empty and the full exception with its stack trace is logged.
        if (!logWholeException) {
            doLog(Level.SEVERE, getString("log.networkfailure", nicName, e.getMessage()));
        } else {
            doLog(Level.SEVERE, getString("log.networkfailure", nicName, ""), e);
        }
    }

    /**
     * Konfiguration der Netzwerkkarten loggen.
     *
     * @param nics
     *            Liste der zu loggenden NICs.
     */
    public void logNetworkConfig(Vector<NetworkInterface> nics) {
        if (!nics.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Network configuration:" + MyLogFormatter.LINE_SEPARATOR);
            for (NetworkInterface nic : nics) {
                sb.append(nic.getDisplayName() + ": ");
                for (InterfaceAddress ia : nic.getInterfaceAddresses()) {
                    sb.append(ia.getAddress().getHostAddress() + "/" + String.valueOf(ia.getNetworkPrefixLength()));
                    // A reference comparison with the last address leaves out the "; " after the
                    // final entry.
                    if (nic.getInterfaceAddresses().get(nic.getInterfaceAddresses().size() - 1) != ia) {
                        sb.append("; ");
                    }
                }
                if (nics.get(nics.size() - 1) != nic) {
                    sb.append(MyLogFormatter.LINE_SEPARATOR);
                }
            }
            doLog(Level.INFO, sb.toString());
        }
    }

    /**
     * Fehler beim Setzen der IPv4-Einstellungen loggen.
     *
     * @param serial
     *            Seriennummer des betroffenen Gerätes
     * @param msg
     *            Fehlermeldung
     * @param addr
     *            Einzustellende IPv4-Adresse
     * @param mask
     *            Einzustellende Netzmaske
     * @param gateway
     *            Einzustellendes Gateway
     */
    public void logIpv4Failure(String serial, String msg, String addr, String mask, String gateway) {
        doLog(Level.SEVERE, getString("log.ipv4failure", serial, msg, addr, mask, gateway));
    }

    /**
     * Fehler bei der Durchführung einer Transaktion loggen.
     *
     * @param action
     *            Aktuell durchgeführte Aktion
     * @param serial
     *            Seriennummer des Gerätes, für das die Transaktion durchgeführt wurde.
     * @param address
     *            Adresse des betroffenen Gerätes
     * @param fileName
     *            Dateiname der betroffenen Datei auf dem Gerät
     * @param msg
     *            Fehlermeldung
     */
    public void logTransactionFailure(String action, String serial, String address, String fileName, String msg) {
        // The bundle arguments are ordered serial, action, fileName, address, msg, which differs
        // from the parameter order. A null fileName becomes "".
        doLog(Level.SEVERE, getString("log.transactionfail", serial, action, fileName != null ? fileName : "", address, msg));
    }

    /**
     * Immer vor einem verstecken IO-Fehler loggen, der beim Speichern oder Laden von Daten aus
     * einer Datei entstanden ist.
     */
    public void logFileIOException(Exception t) {
        doLog(Level.SEVERE, getString("log.fileioexception"), t);
    }

    /**
     * Immer vor einem verstecken IO-Fehler loggen, der beim Laden einer Ressource entstanden ist.
     */
    public void logResourceLoadFailure(String resource) {
        doLog(Level.SEVERE, getString("log.resourceloadexception", resource));
    }

    /**
     * Beim Auftritt einer IllegalStateException loggen.
     */
    public void logIllegalState(Exception e) {
        doLog(Level.SEVERE, getString("log.illegalstate"), e);
    }

    /**
     * Loggt, auf welchem Port der Listener für UDP-Datagramme läuft.
     *
     * @param port
     *            UDP-Port des UdpListeners
     */
    public void logUdpPort(int port) {
        doLog(Level.INFO, getString("log.udpport", String.valueOf(port)));
    }

    /**
     * Loggt allgemeine Netzwerk-Fehler, die in der UDP-Kommunikation auftreten.
     *
     * @param t
     *            Auslösende Exception
     */
    public void logUdpError(Exception t) {
        doLog(Level.SEVERE, getString("log.udperror"), t);
    }

    /**
     * Loggt allgemeine Netzwerk-Fehler, die in der UDP-Kommunikation auftreten, wenn der
     * Netzwerkkanal bekannt ist.
     *
     * @param address
     *            Betroffene Adresse
     * @param errorMessage
     *            Fehlermeldung
     */
    public void logUdpError(String address, String errorMessage) {
        doLog(Level.SEVERE, getString("log.udpsendfailed", address, errorMessage));
    }

    /**
     * Loggt Fehlermeldungen, die beim Verbindungsaufbau einer TCP-Verbindung gemeldet wurden.
     *
     * @param serial
     *            Seriennummer des Zielgerätes
     * @param port
     *            TCP-Port, mit dem die Verbindung hergestellt werden sollte.
     * @param exceptionIpv4
     *            Exception, die beim Verbindungsversuch über IPv4 ausgelöst wurde.
     * @param exceptionIpv6
     *            Exception, die beim Verbindungsversuch über IPv6 ausgelöst wurde.
     */
    public void logTcpEstablishError(String serial, int port, Exception exceptionIpv4, Exception exceptionIpv6) {
        // Both exceptions must be non-null, because their messages are read directly.
        doLog(Level.SEVERE, getString("log.tcpestablisherror", serial, String.valueOf(port),
                                      exceptionIpv4.getMessage(), exceptionIpv6.getMessage()));
    }

    /**
     * Loggt Fehlermeldungen, die beim Empfangen von Daten über eine TCP-Verbindung gemeldet wurden.
     *
     * @param serial
     *            Seriennummer des Zielgerätes
     * @param e
     *            Exception, mit der der Verbindungsverlust gemeldet wurde.
     */
    public void logTcpConnLostError(String serial, Exception e) {

        Level level = null;

        // A DisconnectException counts as a regular disconnect and is logged at INFO. Every other
        // loss is SEVERE.
        if (e instanceof DisconnectException) {
            level = Level.INFO;
        } else {
            level = Level.SEVERE;
        }

        doLog(level, getString("log.tcpconnlosterror", serial, e.getMessage()));
    }

    /**
     * Loggt Fehlermeldungen, die beim Empfangen von Daten über eine TCP-Verbindung bei Timeout
     * gemeldet wurden.
     *
     * @param serial
     *            Seriennummer des Zielgerätes
     * @param timeoutS
     *            Timeout in Sekunden
     */
    public void logTcpTimeoutError(String serial, int timeoutS) {
        doLog(Level.SEVERE, getString("log.tcptimeout", serial, String.valueOf(timeoutS)));
    }

    /**
     * Loggt fehlerhafte XML-Dateien.
     *
     * @param affectedObject
     *            Art des betroffenen Objektes
     * @param fileName
     *            Dateiname der betroffenen Datei
     * @param e
     *            SAXException, die auf einen Fehler in der XML-Datei hindeutet.
     */
    public void logInvalidXml(String affectedObject, String fileName, SAXException e) {
        // A SAXException without a message is logged with "" in its place.
        doLog(Level.SEVERE, getString("log.xmlparsingerror", affectedObject, fileName, e.getMessage() != null ? e.getMessage() : ""));
    }

    /**
     * Immer vor einem versteckten IO-Fehler die Deserialisierung fehlerhafter XML-Dateien logen.
     *
     * @param affectedObject
     *            Art des betroffenen Objektes
     * @param fileName
     *            Dateiname der betroffenen Datei
     * @param e
     *            Ausnahmefehler
     */
    public void logXmlDeserializationFailure(String affectedObject, String fileName, Exception e) {
        doLog(Level.SEVERE, getString("log.xmldeserialfail", affectedObject, fileName), e);
    }

    /**
     * Immer vor einem versteckten IO-Fehler die Serialisierung fehlerhafter XML-Dateien logen.
     *
     * @param affectedObject
     *            Art des betroffenen Objektes
     * @param fileName
     *            Dateiname der betroffenen Datei
     * @param e
     *            Ausnahmefehler
     */
    public void logXmlSerializationFailure(String affectedObject, String fileName, Exception e) {
        doLog(Level.SEVERE, getString("log.xmlserialfail", affectedObject, fileName), e);
    }

    /**
     * Warnung loggen, wenn ein Eingabefeld beim Laden nicht übernommen werden kann.
     *
     * @param affectedObject
     *            Art des betroffenen Objektes
     */
    public void logXmlTextFieldInsertFailure(String affectedObject) {
        doLog(Level.WARNING, getString("log.xmltextfail", affectedObject));
    }

    /**
     * Loggt, welche Datei für persistente Daten eingelesen wird.
     *
     * @param fileName
     *            Name der Datei, die für persistente Daten verwendet wird.
     */
    public void logLoadPersistent(String fileName) {
        doLog(Level.INFO, getString("log.loadpersistent", fileName));
    }

    /**
     * Loggt, dass eine Standard-Konfigurationsdatei geladen wird.
     *
     * @param fileName
     *            Name der Datei, die für die aktuelle Konfiguration verwendet wird.
     */
    public void logLoadBaseCfg(String fileName) {
        doLog(Level.INFO, getString("log.loadicfg", fileName));
    }

    /**
     * Loggt, dass ein String nicht in der Ressourcen-Datei vorhanden ist.
     * Jede Kombination wird nur einmal geloggt.
     *
     * @param baseName
     *            Basis-Name der Ressourcen-Datei
     * @param language
     *            Sprache der Ressourcen-Datei
     * @param key
     *            Schlüssel der Nachricht, die nicht in einer Sprachdatei gefunden
     *            wurde.
     */
    void logMissingTextResource(String baseName, String language, String key) {
        String langkey = baseName + language + key;
        // Each baseName/language/key combination is logged only once per run.
        if (!missingKeysLogged.contains(langkey)) {
            doLog(Level.WARNING, getString("log.missingstring", baseName, language, key));

            missingKeysLogged.add(langkey);
        }
    }

    /**
     * Für allgemeine Fehler nutzen.
     */
    public void logException(Exception e) {
        doLog(Level.SEVERE, getString("log.exception"), e);
    }

    /**
     * Für nicht abgefangene Programmfehler die Statusmeldung und auch den Ausnahmefehler loggen.
     *
     * @param t
     *            Nicht abgefangenes Throwable-Objekt.
     * @param thread
     *            Verursachendes Thread-Objekt.
     */
    public void logUncaughtException(Throwable t, Thread thread) {
        doLog(Level.SEVERE, getString("log.uncaughtexception", thread.getName()), t);
    }

    /**
     * Immer vor einem verstecken IO-Fehler loggen, der beim Speichern von Einstellungen
     * entstanden ist.
     *
     * @param e
     *            Objekt der Ausnahme BackingStoreException.
     */
    public void logBackingStoreException(BackingStoreException e) {
        doLog(Level.SEVERE, getString("log.preferenceexception", e.getMessage()));
    }

    /**
     * Loggt einen Fehler beim Laden der Statusseite.
     *
     * @param e
     *            Ausnahmefehler
     */
    public void logLoadStatusPageFailure(String serial, String address, Exception e) {
        // Status page failures are logged at INFO, not SEVERE.
        doLog(Level.INFO, getString("log.loadstatuspage", serial, address, e.getClass().getName(), e.getMessage()));
    }

    /**
     * Loggt einen Fehler beim Laden einer Unterseite der Statusseite.
     *
     * @param serial
     *            Seriennummer des Controllers
     * @param address
     *            IP-Adresse des Controllers.
     * @param path
     *            Pfad der Unterseite.
     * @param e
     *            Ausnahmefehler
     */
    public void logLoadStatusPageSubFailure(String serial, String address, String path, Exception e) {
        doLog(Level.INFO, getString("log.loadstatuspagesub", serial, address, path, e.getClass().getName(), e.getMessage()));
    }

    /**
     * Loggt einen Fehler bei der Verarbeitung der XML-Regeln.
     *
     * @param serial
     *            Seriennummer des Controllers
     * @param e
     *            Ausnahmefehler
     */
    public void logXmlRuleException(String serial, XmlRuleParseException e) {
        // The stack trace is attached only when the exception wraps a distinct cause. Otherwise
        // the message alone is enough.
        if (e.getCause() != null && e.getCause() != e) {
            doLog(Level.SEVERE, getString("log.xmlruleexception", serial, e.getMessage()), e);
        } else {
            doLog(Level.SEVERE, getString("log.xmlruleexception", serial, e.getMessage()));
        }
    }

    /**
     * Loggt einen Fehler beim Laden der Zertifikate.
     *
     * @param fileName
     *            Dateiname des Zertifikats
     * @param e
     *            Ausnahmefehler
     */
    public void logCertificateException(String fileName, CertificateException e) {
        doLog(Level.SEVERE, getString("log.certificateerror", fileName, e.getMessage()));
    }

    /**
     * Loggt wenn bei einem Zertifikat die Schlüsselinformationen nicht gelesen werden können.
     *
     * @param fileName
     *            Dateiname des Zertifikats
     * @param e
     *            Ausnahmefehler
     */
    public void logPrivateKeyError(String fileName, KeyException e) {
        doLog(Level.SEVERE, getString("log.privatekeyerror", fileName, e.getMessage()));
    }

    private void doLog(Level level, String msg) {
        if (LOGGER != null) {
            LOGGER.log(level, msg);
        }
    }

    private void doLog(Level level, String msg, Throwable t) {
        if (LOGGER != null) {
            LOGGER.log(level, msg, t);
        }
    }

    /**
     * Info-Log
     *
     * @param msg
     *            Informations-Nachricht
     */
    public void info(String msg) {
        doLog(Level.INFO, msg);
    }

    /**
     * Alle Handler schließen.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        for (Handler h : LOGGER.getHandlers()) {
            // Close failures are ignored so that every remaining handler still gets closed.
            try {
                h.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * LBus execution
     */
    public void logLBusActionStart(String serial, String action) {
        doLog(Level.INFO, getString("log.lbas.started", serial, action));
    }

    public void logLBusActionResult(String serial, boolean allOK, String nackMsg) {
        // A null nackMsg is logged as "".
        doLog(Level.INFO, getString("log.lbas.finished", serial, allOK ? "success" : "failure", nackMsg == null ? "" : nackMsg));
    }

    public void logLBusActionDetail(Action action) {
        // Action ids are zero-based, while the logged number is one-based: id 0 is logged as "1".
        String actionId = Integer.toString(action.getId() + 1);
        String readers = getReaders(action);
        doLog(Level.INFO, getString("log.lbas.detail", actionId, action.getCommand(), action.getDetail(), readers));
    }

    /**
     * Every reader address is followed by a space, e.g. "3 7 " with a trailing space. No readers
     * gives "".
     */
    private String getReaders(Action action) {
        StringBuilder sb = new StringBuilder();
        for (Reader r : action.getReaders().getReader()) {
            sb.append(r.getAddress());
            sb.append(' ');
        }
        return sb.toString();
    }

}
