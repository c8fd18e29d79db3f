package de.solmevex.remoteconf.tcp;

import com.solmevex.lib.client.command.EncryptingOutputStream;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.beans.DeviceFeatures;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.datatype.ResetData;
import de.solmevex.remoteconf.tcp.watchdog.Watchdog;
import de.solmevex.remoteconf.tcp.watchdog.WatchdogTimeoutAdapter;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.event.EventListenerList;

import org.apache.commons.io.IOUtils;

/**
 * Owns one TCP connection to one device and multiplexes up to CLIENTIDS_CONCURRENT_MAX users over
 * it, each prefixing its messages with its own client ID.
 */
public final class ConnectionManager implements TcpStateListener {
	/**
	 * maximale Anzahl gleichleitig offener Verbindungen f&uuml;r Clients
	 */
	private static final int CLIENTIDS_CONCURRENT_MAX = 5;
	/**
	 * Standard TCP Portnummer f&uuml;r die verschl&uuml;sselte Ethernetverbindung
	 */
	private static final int TCP_PORT = 3121;
	/**
	 * Socket Timeout in Millisekunden
	 */
	public static final int SOCKET_TIMEOUT_MS = 5*60*1000;
	/**
	 * TCP Verbindungs-Timeout in Millisekunden
	 */
	public static final int TCP_CONN_TIMEOUT = 6000;
	private EventListenerList listenerList;
	private QueueManager queueManager;
	private Socket sock;
	private EncryptingOutputStream ostream;
	private int clientIDCounter;
	private final ConcurrentHashMap<ResponseHandler, String> clientIDs;
	private ResponseDispatcher responseDispatcher;
	private final IntusDevice device;
	private ConcurrentHashMap<String, byte[]> keptFiles = new ConcurrentHashMap<String, byte[]>();
	private final ExecutorService connectionEstablishmentExecutor = Executors.newSingleThreadExecutor();
	private final Watchdog watchdog = new Watchdog(SOCKET_TIMEOUT_MS);
	/**
	 * Set by connect() and cleared only by ConnectionEstablisher, so releaseConnection() does not
	 * tear down a connection that is still being built.
	 */
	private boolean connectionInProgress;
	/**
	 * Instanziiert einen neuen Manager f&uuml;r eine Verbindung zu einem Ger&auml;t
	 * @param device Ger&auml;t, auf das die Methodenaufrufe dieses Managers direkt Auswirkungen haben
	 */
	public ConnectionManager(IntusDevice device) {
		clientIDs = new ConcurrentHashMap<ResponseHandler, String>();
		listenerList = new EventListenerList();
		this.device = device;
		watchdog.addTimeoutListener(new WatchdogTimeoutHandler());
	}
	/**
	 * Pr&uuml;ft, ob alle n&ouml;tigen Verbindungskomponenten vorhanden und lauff&auml;hig sind
	 * @return <code>true</code>: alles ok, <code>false</code>: irgendetwas fehlt
	 */
	public synchronized boolean isConnected(){
		// All three parts must be up: an open socket alone is not enough if the dispatcher or
		// queue thread has died.
		return sock != null
				&& !sock.isClosed()
				&& responseDispatcher != null
				&& responseDispatcher.isAlive()
				&& queueManager != null
				&& queueManager.isAlive();
	}
	/**
	 * Baut asynchron (nebenl&auml;ufig) eine TCP-Verbindung auf
	 * @return Handler, um r&uuml;ckmeldung &uuml;ber den Erfolg zu erhalten
	 */
	public synchronized Future<Boolean> connect() {
		// The single-thread executor runs establishment attempts one after another, never in
		// parallel.
		connectionInProgress = true;
		return connectionEstablishmentExecutor.submit(new ConnectionEstablisher(TCP_PORT));
	}

	private class ConnectionEstablisher implements Callable<Boolean> {

		private final int port;

		public ConnectionEstablisher(int port) {
			this.port = port;
		}

		@Override
		public Boolean call() {
			// Holds the manager lock for the whole attempt, so no send, login or queue call sees a
			// half-built connection.
			synchronized(ConnectionManager.this) {
				// A virtual device counts as connected without any socket being opened.
				boolean connectionEstablished = device.isVirtual() || ConnectionManager.this.isConnected();
				if(!connectionEstablished) {
					queueManager = new QueueManager();
					queueManager.start();
					try {
						sock = new Socket();
						// IPv6 is tried first and IPv4 only if it fails, each with
						// TCP_CONN_TIMEOUT, so a dead device takes up to about 12 s.
						sock.connect(new InetSocketAddress(device.getActualIPv6Addr(), port), TCP_CONN_TIMEOUT);
					} catch(Exception exceptionIpv6) {
						try {
							sock = new Socket();
							sock.connect(new InetSocketAddress(device.getActualIPv4Addr(), port), TCP_CONN_TIMEOUT);
						} catch(Exception exceptionIpv4) {
							// Both causes are logged only when both address families failed.
							MyLogger.getInstance().logTcpEstablishError(device.getSerial(), port, exceptionIpv4, exceptionIpv6);
							IOUtils.closeQuietly(sock);
						}
					}
					if(sock != null && sock.isConnected()) {
						try {
							ostream = new EncryptingOutputStream(sock.getOutputStream());
							// Client IDs restart for every new socket.
							clientIDCounter = 0;
							// The dispatcher shares clientIDs and listenerList, so it sees
							// registrations made after this point.
							responseDispatcher = new ResponseDispatcher(ConnectionManager.this, sock, clientIDs, listenerList);
							responseDispatcher.start();
							connectionEstablished = true;
						} catch(IOException e) {
							IOUtils.closeQuietly(sock);
						}
					}
					if(!connectionEstablished) {
						queueManager.interrupt();
					}
				}
				if(connectionEstablished) {
					// Registers itself so a lost connection reported through the listener list
					// leads to disconnect().
					removeTcpStateListener(ConnectionManager.this);
					addTcpStateListener(ConnectionManager.this);
				}
				// Cleared on success and failure alike.
				connectionInProgress = false;
				return connectionEstablished;
			}
		}
	}

	/**
	 * Trennt eine vorhandene TCP-Verbindung (durch Verwerfen der Resourcen)
	 */
	public synchronized void disconnect() {
		// Authentication is dropped first, since a new connection has to log in again.
		getDevice().setAuthLevel(LoginData.User.UNAUTHENTICATED);
		if(responseDispatcher != null) {
			responseDispatcher.disconnect();
		}
		if(queueManager != null) {
			queueManager.interrupt();
		}
		// Kept files belong to one connection and do not survive it.
		forgetFiles();
	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch(Throwable e) {
		}
		disconnect();
	}

	/**
	 * Registriert einen Nutzer dieser Verbindung und vergibt ihm eine freie Client-ID
	 * @param handler Nutzer der Verbindung
	 * @throws IOException wenn bereits die maximale Anzahl an Client-IDs vergeben ist
	 */
	synchronized void createConnection(ResponseHandler handler) throws IOException {
		// The count is checked before a new ID is searched, so at most 5 IDs exist and the loop
		// below always finds a free one.
		int clientIdCount = clientIDs.size();
		if(clientIdCount == CLIENTIDS_CONCURRENT_MAX) {
			throw new IOException("The Maximum number of conccurent connections (" + CLIENTIDS_CONCURRENT_MAX
										+ ") has exceeded.");
		}
		do {
			// IDs cycle through 0..99; after 99 the next is 0, giving "C00". contains() checks the
			// map values, which are the ID strings.
			clientIDCounter = (clientIDCounter + 1) % 100;
		} while(clientIDs.contains(clientIDInttoString(clientIDCounter)));
		String clientID = clientIDInttoString(clientIDCounter);
		clientIDs.put(handler, clientID);
		queueManager.started(handler);
		// Each new user restarts the SOCKET_TIMEOUT_MS (5 min) timer; on expiry the connection is
		// dropped.
		watchdog.reset();
	}

	/**
	 * Gibt die Verbindung f&uuml;r einen Nutzer dieser Verbindung (einen Nutzerthread) frei
	 * @param handler
	 */
	synchronized void releaseConnection(ResponseHandler handler) {
		// Releasing a handler that is not registered is harmless.
		if(clientIDs.containsKey(handler)) {
			clientIDs.remove(handler);
		}
		if(clientIDs.isEmpty()) {
			// No user left, so the idle timer is stopped.
			watchdog.disable();
			// only disconnect, if we have no tasks to do
			if(IntusRemoteConf.getMainWindow() != null && IntusRemoteConf.getMainWindow().hasTasks(device)) {
				return;
			}
			// The connection stays open while a connect runs, jobs are queued or a login is
			// active; only a fully idle, unauthenticated connection is closed.
			if(!connectionInProgress && queueManager != null && queueManager.isEmpty() && device.getAuthLevel() == LoginData.User.UNAUTHENTICATED) {
				disconnect();
			}
		}
	}

	/**
	 * Formats as "C" plus two digits, e.g. 7 becomes "C07".
	 */
	private static String clientIDInttoString(int value) {
		return String.format("C%02d", value);
	}

	/**
	 * Sendet eine Nachricht &uuml;ber die TCP-Verbindung
	 * @param handler Nutzer der Verbindung, dessen Client-ID vorangestellt wird
	 * @param data Nachricht, die gesendet werden soll (ohne Typpr&auml;fix)
	 */
	synchronized void send(ResponseHandler handler, byte[] data) throws IOException {
		String clientId = clientIDs.get(handler);
		byte[] clientIdBytes = clientId.getBytes(StandardCharsets.UTF_8);
		int clientIdLength = clientIdBytes.length;
		// Frame layout: ID, one space, data; e.g. "C03" and "file complete\r\n" give "C03 file
		// complete\r\n".
		byte[] payload = new byte[clientIdLength + 1 + data.length];
		System.arraycopy(clientIdBytes, 0, payload, 0, clientIdLength);
		// Client-ID und Daten werden durch ein Leerzeichen getrennt
		payload[clientIdLength] = ' '; // 0x20
		System.arraycopy(data, 0, payload, clientIdLength + 1, data.length);
		ostream.write(payload);
		if(Test.isDebugModeActive()) {
			String str = new String(data, StandardCharsets.UTF_8);
			String sn = getDevice().getSerial();
			Test.println(System.currentTimeMillis() + " " + sn + " C->T: " + clientIDs.get(handler) + " " 
					+ str.substring(0, str.contains("file data")?str.indexOf(ConstStrings.CRLF):(str.length() - 1)));
		}
	}

	/**
	 * Authentifiziert sich an dem Ger&auml;t
	 * @param authData Anmeldedaten
	 * @param actionListener Handler, um die R&uuml;ckmeldung &uuml;ber Erfolg bzw. Misserfolg des Logins zu erhalten
	 */
	public synchronized void login(LoginData authData, ActionListener actionListener) {
		// The Login gets its own copy of the password array.
		queueManager.queue(
				new Login(
						authData.getUser(),
						Arrays.copyOf(authData.getPassword(), authData.getPassword().length),
						authData.getMaintGroup(),
						authData.isFixedPace(),
						this,
						queueManager
					),
				actionListener
			);
	}

	/**
	 * Startet einen asynchronen (nebenl&auml;ufigen) Upload einer Datei
	 * @param fileName Dateiname
	 */
	public synchronized void upload(String fileName, ActionListener actionListener) {
		queueManager.queue(new Upload(fileName, this, queueManager), actionListener);
	}

	/**
	 * Startet einen asynchronen (nebenl&auml;ufigen) Download einer Datei auf das Ger&auml;t
	 * @param fileName Zielname auf dem Ger&auml;t
	 * @param fileSize Dateigr&ouml;&szlig;e in Bytes
	 * @param stream Stream, aus dem die Daten gelesen werden
	 * @param actionListener Handler, um die R&uuml;ckmeldung &uuml;ber Erfolg bzw. Misserfolg zu erhalten
	 */
	public synchronized void download(String fileName, long fileSize, InputStream stream, ActionListener actionListener) {
		Download responseHandler = new Download(fileName, fileSize, stream, this, queueManager);
		queueManager.queue(responseHandler, actionListener);
	}

	public synchronized void downloadWithStatus(String fileName, long fileSize, InputStream stream, ActionListener actionListener, DLStatusHandler dlStatusHandler) {
		Download responseHandler = new Download(fileName, fileSize, stream, this, queueManager);
		responseHandler.setDlStatusHandler(dlStatusHandler);
		queueManager.queue(responseHandler, actionListener);
	}

	/**
	 * Startet einen asynchronen (nebenl&auml;ufigen) Download einer Datei auf das Ger&auml;t
	 * @param fileName Zielname auf dem Ger&auml;t
	 * @param fileSize Dateigr&ouml;&szlig;e in Bytes
	 * @param stream Stream, aus dem die Daten gelesen werden
	 * @param actionListener Handler, um die R&uuml;ckmeldung &uuml;ber Erfolg bzw. Misserfolg zu erhalten
	 * @param hintTimeout ms timeout after which Hints will be received
	 */
	public synchronized void downloadWithHints(String fileName, long fileSize, InputStream stream, ActionListener actionListener, long hintTimeout) {
		queueManager.queue(new DownloadWithHints(fileName, fileSize, stream, this, queueManager, hintTimeout), actionListener);
	}

	/**
	 * f&uuml;hrt einen Reset &uuml;ber einen Verbindungsdienst durch
	 * @param resetData Resetdaten, die den Resetmodus festlegen
	 * @param actionListener Handler, um die R&uuml;ckmeldung, ob der Reset erfolgreich war, direkt zu erhalten
	 */
	public synchronized void reset(ResetData resetData, ActionListener actionListener) {
		// Devices without credentials-reset support get the ieee8021xclear mode instead, with the
		// same sysboot setting.
		if(resetData.getResetMode().equals(ResetData.ResetMode.credentialsclear) && !device.getFeatures().isResetCredentialsCapable()) {
			resetData = new ResetData(ResetData.ResetMode.ieee8021xclear, resetData.getSysboot());
		}
		queueManager.queue(new Reset(resetData, this, queueManager), actionListener);
	}

	/**
	 * fr&auml;gt die Feature-Liste des Ger&auml;ts ab und setzt diese
	 * @param deviceFeatures Feature-Liste, die Firmwarefunktionen und Hardwarefeatures enth&auml;lt
	 * @param actionListener Handler, um die R&uuml;ckmeldung, ob die Ausf&uuml;hrung erfolgreich war, direkt zu erhalten
	 */
	public synchronized void requestFeatureList(DeviceFeatures deviceFeatures, ActionListener actionListener) {
		// Old values are cleared first so none remain from an earlier query.
		deviceFeatures.reset();
		queueManager.queue(new Features(this, deviceFeatures, queueManager), actionListener);
	}

	/**
	 * Both directions switch together with the same IV fixed field, under the lock so no send
	 * falls in between.
	 */
	synchronized void startDeEncryption(byte[] keyEnc, byte[] keyDec, byte[] ivFixedField) {
		ostream.startEncryption(keyEnc, ivFixedField);
		responseDispatcher.startDecryption(keyDec, ivFixedField);
	}

	public synchronized void setParallelMode(boolean active) {
		queueManager.setParallelMode(active);
	}

	public synchronized boolean isParallelMode() {
		return queueManager.isParallelMode();
	}

	/**
	 * Gibt die IP-Adresse des Ger&auml;tes in String-Form zur&uuml;ck
	 * @return Ger&auml;teadresse
	 */
	synchronized String getInetAddress() {
		// "null" means no socket was ever created, "-" means the socket has no remote address.
		if(sock == null) {
			return "null";
		}
		SocketAddress remoteSocketAddress = sock.getRemoteSocketAddress();
		if(remoteSocketAddress == null) {
			return "-";
		} else {
			String address = remoteSocketAddress.toString();
			// Strips the leading slash InetSocketAddress prints when no host name is known.
			return address.startsWith("/") ? address.substring(1) : address;
		}
	}

	public String getSerial() {
		return device.getSerial();
	}

	public IntusDevice getDevice() {
		return device;
	}

	Watchdog getWatchdog() {
		return watchdog;
	}

	/**
	 * Adds listener for TCP status
	 *
	 * @param l
	 */
	public synchronized void addTcpStateListener(TcpStateListener l) {
		listenerList.add(TcpStateListener.class, l);
	}

	public synchronized void removeTcpStateListener(TcpStateListener l) {
		listenerList.remove(TcpStateListener.class, l);
	}

	/**
	 * Fires after SOCKET_TIMEOUT_MS without a reset.
	 */
	private final class WatchdogTimeoutHandler extends WatchdogTimeoutAdapter {
		@Override
		public void watchdogTimedOut() {
			disconnect();
		}
	}

	/**
	 * Cache of file contents for the current connection; cleared by disconnect().
	 */
	public void keepFile(String path, byte[] data) {
		if(path == null || data == null) {
			throw new IllegalArgumentException("path and data must not be null");
		}
		keptFiles.put(path, data);
	}

	public byte[] getKeptFile(String path) {
		byte[] data = null;
		if(path != null) {
			data = keptFiles.get(path);
		} else {
			throw new IllegalArgumentException("Path must not be null");
		}
		return data;
	}

	public void forgetFile(String path) {
		if(path != null) {
			keptFiles.remove(path);
		} else {
			throw new IllegalArgumentException("Path must not be null");
		}
	}

	public void forgetFiles() {
		keptFiles.clear();
	}

	/**
	 * A null path throws NullPointerException from the map.
	 */
	public boolean keptFile(String path) {
		return keptFiles.containsKey(path);
	}

	@Override
	public void tcpConnectionlost(TcpConnectionEvent e) {
		// The listener list is shared, so only loss events from this manager cause a disconnect.
		if(equals(e.getSource())) {
			disconnect();
		}
	}
}
