/*
 * Runs a PACE login for setup level 1, 2 or 3, one reply per handleResponse call. The constructor
 * picks the user name and builds the SCPPACE context from the password and the maintenance group.
 * The exchange then sends "features", next "login" with the first client token, and "pace s1"
 * after the server's s0 token. On a valid s2 reply it acknowledges, switches the connection to
 * encryption with keys cut from the session key, records the new auth level on the device and
 * succeeds. Nack replies become remote failures, with block details turned into readable messages.
 */
package de.solmevex.remoteconf.tcp;

import com.solmevex.lib.client.authentication.SCPPACE;
import com.solmevex.lib.client.authentication.SecurityContextProvider;
import com.solmevex.lib.client.util.Hex;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dieses Objekt implementiert die PACE Authentifizierung.
 */
class Login extends ResponseHandler {
	private static final String STR_NACK_SPACE = "nack ";
	private static final String STR_NACK = "nack";
	private static final String STR_NACK_BLOCKED = "nack blocked ";
	private static final String STR_NACK_AUTHENTICATION_FAILED_BLOCKED = "nack authentication-failed blocked;";
	/**
	 * Detail after a blocked nack, e.g. "wrong-authentications=5;remaining-minutes=10" gives
	 * groups "5" and "10".
	 */
	private static final Pattern RESP_BLOCKED_WCOUNT_REM=Pattern.compile("wrong-authentications=(\\d+);remaining-minutes=(\\d+)");
	private static String USER_SETUP1="setup1";
	private static String USER_SETUP2="setup2";
	private static String USER_SETUP3="setup3";

	private States.Auth authState;
	private SCPPACE scp;
	private String userString;
	private LoginData.User user;

	Login(LoginData.User authLevel, char[] password, int maintGroup, boolean fp, ConnectionManager connectionManager, ActionListener actionListener) {
		super(connectionManager, actionListener);
		this.user=authLevel;
		if(authLevel==LoginData.User.UNAUTHENTICATED) {
			failLocally("invalid-state");
		} else {
			switch(authLevel)
			{
				case SETUP1:
					userString=USER_SETUP1;
					break;
				case SETUP2:
					userString=USER_SETUP2;
					break;
				case SETUP3:
					userString=USER_SETUP3;
					break;
				default:
					failLocally("invalid-state");
					break;
			}
			authState = States.Auth.S_START;

			// The fixed-pace variant needs debug fixed-pace mode, level SETUP3, and either the fp
			// argument or the device's fixed-pace feature. When chosen, it appends "fp" to the
			// user name and is passed on to SCPPACE.
			boolean fpace=Test.isDebugFixedPace() && (authLevel==LoginData.User.SETUP3) &&
							(fp || connectionManager.getDevice().getFeatures().isFixedPace());

			if(fpace)
			{
				userString+="fp";
			}

			// The maintenance group goes in as the UTF-8 bytes of its decimal text, e.g. 42
			// becomes the two bytes of "42".
			scp = new SCPPACE(password, String.valueOf(maintGroup).getBytes(StandardCharsets.UTF_8), true, fpace);
		}
	}

	@Override
	public void handleResponse(byte[] responseBytes) throws IOException {
		StringBuilder sb=new StringBuilder();
		byte[] data;
		String response="";
		switch (authState) {
			case S_START:
				if(responseBytes==SELF_INVOKED) {
					String request = "features\r\n";
					authState = States.Auth.S_BEFORE_LOGIN;
					conMan.send(this, "features\r\n".getBytes(StandardCharsets.UTF_8));
				} else {
					failLocally("invalid-state");
				}
				break;
			// The reply to "features" is not inspected. It only triggers the first client token,
			// obtained by giving SCPPACE no server token.
			case S_BEFORE_LOGIN:
				SecurityContextProvider.ProcessingResult pr = scp.handleServerToken(null);
				// setze login setup1 bzw. login setup3
				sb.append("login");
				sb.append(" ");
				sb.append(userString);
				sb.append(" ");
				sb.append(Hex.byteArrayToHexString(pr.getSendToken()));
				sb.append("\r\n");
				authState = States.Auth.S_LOGIN;
				conMan.send(this, sb.toString().getBytes(StandardCharsets.UTF_8));
				break;

			case S_LOGIN:
				response = new String(responseBytes, StandardCharsets.UTF_8);
				if(response.startsWith("pace s0 ")) {
					// Spaces are stripped, so the hex token may arrive split into groups.
					data = Hex.hexStringToByteArray(response.substring("pace s0 ".length()).replace(" ", ""));
					pr = scp.handleServerToken(data);
					if(pr.getStatus()==SecurityContextProvider.ProcessingResult.Status.CONTINUE_NEEDED) {
						sb.append("pace s1");
						sb.append(" ");
						sb.append(Hex.byteArrayToHexString(pr.getSendToken()));
						sb.append("\r\n");
						conMan.send(this, sb.toString().getBytes(StandardCharsets.UTF_8));
						authState = States.Auth.S_S1;
					} else {
						failLocally("invalid-command");
					}
				} else if(response.equals(STR_NACK)) {
					failRemotely("");
				} else if (response.startsWith(STR_NACK_AUTHENTICATION_FAILED_BLOCKED)) {
					failFailedNowBlocked(response.substring(STR_NACK_AUTHENTICATION_FAILED_BLOCKED.length()));
				} else if (response.startsWith(STR_NACK_BLOCKED)) {
					failBlocked(response.substring(STR_NACK_BLOCKED.length()));
				} else if (response.startsWith(STR_NACK_SPACE)) {
					failRemotely(response.substring(STR_NACK_SPACE.length()));
				} else if (response.startsWith(STR_NACK_SPACE)) {
					failRemotely(response.substring(STR_NACK_SPACE.length()));
				} else {
					failLocally("invalid-command");
				}
				break;

			case S_S1:
				response = new String(responseBytes, StandardCharsets.UTF_8);
				if(response.startsWith("pace s2 ")) {
					data = Hex.hexStringToByteArray(response.substring("pace s2 ".length()).replace(" ", ""));
					// The decoded s2 data must hold at least 12 bytes. The first 8 go to SCPPACE
					// as its final server token, and the next 4 become the fixed IV field of the
					// encrypted channel.
					byte[] serverToken = new byte[8]; // N8
					byte[] ivFixedField = new byte[4];
					System.arraycopy(data, 0, serverToken, 0, serverToken.length);
					System.arraycopy(data, serverToken.length, ivFixedField, 0, ivFixedField.length);

					pr = scp.handleServerToken(serverToken);
					if(pr.getStatus()==SecurityContextProvider.ProcessingResult.Status.OK) {
						byte[] sessionKey = scp.getSessionKey();
						// Session key bytes 0 to 15 become the decryption key and bytes 16 to 31
						// the encryption key, so the session key must be at least 32 bytes long.
						byte[] keyDec=new byte[16];
						byte[] keyEnc=new byte[16];
						System.arraycopy(sessionKey, 0, keyDec, 0,16);
						System.arraycopy(sessionKey, 16, keyEnc, 0,16);

						byte[] payload = new byte[sessionKey.length + ivFixedField.length];
						System.arraycopy(sessionKey, 0, payload, 0, sessionKey.length);
						System.arraycopy(ivFixedField, 0, payload, sessionKey.length, ivFixedField.length);

						// The acknowledgement is sent before startDeEncryption is called, and the
						// device's auth level is set only after the channel is switched.
						sb.append("pace ack\r\n");
						conMan.send(this, sb.toString().getBytes(StandardCharsets.UTF_8));
						conMan.startDeEncryption(keyEnc, keyDec, ivFixedField);

						conMan.getDevice().setAuthLevel(user);
						succeed(null);
					} else {
						failLocally("invalid-command");
					}
				} else if(response.equals(STR_NACK)) {
					failRemotely("");
				} else if (response.startsWith(STR_NACK_AUTHENTICATION_FAILED_BLOCKED)) {
					failFailedNowBlocked(response.substring(STR_NACK_AUTHENTICATION_FAILED_BLOCKED.length()));
				} else if (response.startsWith(STR_NACK_BLOCKED)) {
					failBlocked(response.substring(STR_NACK_BLOCKED.length()));
				} else if (response.startsWith(STR_NACK_SPACE)) {
					failRemotely(response.substring(STR_NACK_SPACE.length()));
				} else {
					failLocally("invalid-command");
				}
				break;

			default:
				failLocally("invalid-state");
				break;
		}
	}
	
	/**
	 * Handles a nack saying the failed attempt caused a block. A matching detail fills both counts
	 * into "msg.loginfailed_blocked" for the log text and the display text. Any other detail gives
	 * a plain remote failure.
	 */
	private void failFailedNowBlocked(String detail)
	{
		Matcher m=RESP_BLOCKED_WCOUNT_REM.matcher(detail);
		if (m.matches())
		{
			String wcount=m.group(1);
			String rem=m.group(2);
			String lmsg=MyLogger.getInstance().getString("msg.loginfailed_blocked",wcount,rem);
			String dmsg=TextManager.get("msg.loginfailed_blocked",wcount,rem);
			failRemotelyWith(lmsg,dmsg);
		}
		else
		{
			failRemotely("");
		}
	}

	/**
	 * Like failFailedNowBlocked, but for a login rejected as already blocked, using
	 * "msg.login_blocked".
	 */
	private void failBlocked(String detail)
	{
		Matcher m=RESP_BLOCKED_WCOUNT_REM.matcher(detail);
		if (m.matches())
		{
			String wcount=m.group(1);
			String rem=m.group(2);
			String lmsg=MyLogger.getInstance().getString("msg.login_blocked",wcount,rem);
			String dmsg=TextManager.get("msg.login_blocked",wcount,rem);
			failRemotelyWith(lmsg,dmsg);
		}
		else
		{
			failRemotely("");
		}
	}
}
