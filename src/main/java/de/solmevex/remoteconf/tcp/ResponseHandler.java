package de.solmevex.remoteconf.tcp;

import de.solmevex.remoteconf.AbstractTextManager;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * One transaction: start() opens the connection and calls handleResponse(SELF_INVOKED), then each
 * reply line goes to handleResponse. succeed or fail end it, releasing the connection and
 * notifying the listener on the Swing event thread.
 */
abstract class ResponseHandler {
	/** sentinel compared by reference: marks the call from start() instead of a received response */
	protected static final byte[] SELF_INVOKED = new byte[0];
	private final ActionListener actionListener;
	protected final ConnectionManager conMan;
	protected final String fileName;

	protected ResponseHandler(ConnectionManager connectionManager, ActionListener actionListener) {
		this(connectionManager, actionListener, null);
	}

	protected ResponseHandler(ConnectionManager connectionManager, ActionListener actionListener, String fileName) {
		conMan = connectionManager;
		this.actionListener = actionListener;
		this.fileName = fileName;
	}

	/**
	 * Should be called to actually start the transaction. As the connection management can take sometime for the
	 * handler we use this method for that instead of the constructor callback
	 */
	public void start() {
		try {
			conMan.createConnection(this);
		} catch (IOException e) {
			fail(null, e.getMessage());
			return;
		}
		try {
			handleResponse(SELF_INVOKED);
		} catch (IOException e) {
			// An IOException in the first step is reported, and sent to the device, as
			// "connection-lost".
			failLocally("connection-lost");
		}
	}

	abstract void handleResponse(byte[] response) throws IOException;

	/**
	 * Fails the transaction with an error code reported by the device.
	 * 
	 * @param errorCode
	 *            the error code received with the nack.
	 */
	protected final void failRemotely(String errorCode) {
		String messageForUser = translateDeviceNackMessageForGuiDisplay(getClass(), fileName, errorCode);
		String messageForLogfile = translateDeviceNackMessageForLogfile(getClass(), fileName, errorCode);
		fail(messageForUser, messageForLogfile);
	}

	protected final void failRemotelyWith(String messageForLogfile, String messageForUser) {
		fail(messageForUser, messageForLogfile);
	}

	/**
	 * Sends "nack <message>" to the device first. Send errors are ignored because the failure is
	 * reported anyway. A null or empty message sends nothing, and the GUI message is always null
	 * here.
	 */
	protected final void failLocally(String nackMessage) {
		if (StringUtils.isNotEmpty(nackMessage)) {
			// try to send a nack message
			try {
				conMan.send(this, ("nack " + nackMessage).getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				// silently ignore
			}
		}
		// inform the task that the failure initiated from other parts (not device) than in the task
		// The indicator for that is the fact that the first part of the error message has a '*'
		fail(null, "(*) " + nackMessage);
	}

	private static <T extends ResponseHandler> String translateDeviceNackMessageForGuiDisplay(Class<T> handlerClass, String fileName,
			String errorCode) {
		String message = translateDeviceNackMessage(TextManager.getInstance(), handlerClass, fileName, errorCode);
		// Yields null when no translation exists, i.e. the text equals the raw code, so the GUI
		// shows nothing rather than a bare code.
		return !StringUtils.equals(errorCode, message) ? message : null;
	}

	private static <T extends ResponseHandler> String translateDeviceNackMessageForLogfile(Class<T> handlerClass, String fileName,
			String errorCode) {
		return translateDeviceNackMessage(MyLogger.getInstance(), handlerClass, fileName, errorCode);
	}

	private static <T extends ResponseHandler> String translateDeviceNackMessage(AbstractTextManager textManager,
			Class<T> handlerClass, String fileName, String errorCode) {

		// Example: Download with fileName "a.cfg" and code "busy" tries
		// "nack.download.a.cfg.busy", then "nack.download.*.busy", else returns "busy". Reset has
		// no file and tries "nack.reset.busy".
		String command = handlerClass.getSimpleName().toLowerCase(Locale.ENGLISH);
		// First check for a nack message specific for the file, if the Handler manages files (e.g.Download)
		String key = "nack." + command + (fileName != null ? "." + fileName : "") + "." + errorCode;
		String description = errorCode;
		if (textManager.containsKey(key))
			description = textManager.getString(key);
		else if (fileName != null) {
			// If there is no nack message for the specific file, then we have a '*' joker
			key = "nack." + command + ".*." + errorCode;
			if (textManager.containsKey(key))
				description = textManager.getString(key);
		}
		return description;
	}

	/**
	 * Releases the connection, logs the failure and informs the listener.
	 * 
	 * @param messageForGuiDisplay
	 *            Error message for the GUI Feedback
	 * @param messageForLogfile
	 *            The error message which is logged
	 */
	private void fail(String messageForGuiDisplay, String messageForLogfile) {
		// Released before the listener runs, so a follow-up transaction can use the connection.
		conMan.releaseConnection(this);
		String className = StringUtils.substringAfterLast(getClass().getName(), ".");
		MyLogger
		.getInstance()
		.logTransactionFailure(className, conMan.getSerial(), conMan.getInetAddress(), fileName,
				messageForLogfile);
		final Transaction transaction = new Transaction(false, null, messageForLogfile, fileName);
		transaction.setHandler(this);
		transaction.setErrorMsgForGuiDisplay(messageForGuiDisplay);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				actionListener.actionPerformed(new ActionEvent(transaction, ActionEvent.ACTION_PERFORMED, ""));
			}
		});
	}

	/**
	 * Releases the connection and informs the listener about the success.
	 */
	protected void succeed(Object payload) {
		conMan.releaseConnection(this);
		Transaction transaction = new Transaction(true, payload, null, fileName);
		transaction.setHandler(this);
		final ActionEvent event = new ActionEvent(transaction, ActionEvent.ACTION_PERFORMED, "");
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				actionListener.actionPerformed(event);
			}
		});
	}

	/**
	 * This method is overwritten by different handlers so that, when the parse machine encounters a binary payload
	 * command, the ResponseHandler can alert the ResponseDispatcher of how much information to expect.
	 * 
	 * @return the count of the amount of binary data that will immediately follow the handshake of the command, or
	 *         <code>null</code> otherwise.
	 */
	Object getDispatcherFeedback() {
		// null means no binary payload follows the text line.
		return null;
	}

}
