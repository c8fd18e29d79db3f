package com.solmevex.lib.client.authentication;

/**
 * Interface for handling mutual authentication protocols from a client side
 * perspective.
 *
 */
public interface SecurityContextProvider {

	/**
	 * The result of handling a token returned by
	 * {@link SecurityContextProvider#handleServerToken(byte[])}
	 */
	public interface ProcessingResult {

		/**
		 * Values produced by {@link SecurityContextProvider#handleServerToken(byte[])}
		 */
		public enum Status {
			/**
			 * The authentication protocol finished successfully.
			 */
			OK,
			/**
			 * The authentication protocol is running and needs another round to
			 * be finished.
			 */
			CONTINUE_NEEDED,
			/**
			 * The given token was malformed and not suitable to be processed by
			 * the protocol handler.
			 */
			INVALID_TOKEN,
			/**
			 * The provided credentials were rejected.
			 */
			LOGON_FAILED,
			/**
			 * The protected entities were not allowed to perform the requested
			 * operation.
			 */
			NO_AUTH_AUTHORITY,
			/**
			 * A failure occured which was not listed above, e.g. the server
			 * authentication has failed.
			 */
			FAILED
		}

		/**
		 * @return The status of the current result.
		 */
		public Status getStatus();

		/**
		 * Some of the status codes require a token to be send to the peer as a
		 * response to the received token. This is only the case when
		 * {@link #getStatus()} returns {@link Status#CONTINUE_NEEDED}. In this
		 * case this method returns the token to be sent. If the status code
		 * returns any other value than {@link Status#CONTINUE_NEEDED} a
		 * <code>null</code> value is returned and there is no data
		 * to be sent to the peer from this protocol handler.
		 *
		 * @return The token to be sent to the peer if requested or
		 *         <code>null</code> if no more tokens have to be exchanged.
		 */
		public byte[] getSendToken();

	}

	/**
	 * Handles the given token received from the peer and reacts on it
	 * according to the protocol.
	 *
	 * @param tokenData The token containing data received from the peer.
	 * @return A {@link ProcessingResult} specifying how the protocol should
	 *         continue.
	 */
	public ProcessingResult handleServerToken(byte[] tokenData);

	/**
	 * @return The generated session key for encrypting or decrypting the
	 *         communication with the peer.
	 */
	public byte[] getSessionKey();
}
