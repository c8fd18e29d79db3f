/*
 * Runs the client side of a password-based Diffie-Hellman key exchange over a fixed 2048-bit prime
 * group as a three-call state machine driven by handleServerToken. The first call ignores its
 * input and returns the client's first public value. The second parses the server's nonce, two
 * public keys and salt, derives a new generator from the password and a shared 'map' secret, and
 * returns a fresh public value plus an 8-byte CMAC client token. The third checks the server's
 * token. The state field enforces this order, and getSessionKey works only after COMPLETED.
 */
package com.solmevex.lib.client.authentication;

import com.solmevex.lib.client.util.Hex;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Implements the SCP-PACE protocol.
 *
 */
public class SCPPACE implements SecurityContextProvider {

	/**
	 * Checked failure raised while validating server values; handleServerToken turns it into
	 * INVALID_TOKEN_RESULT instead of propagating it.
	 */
	public static class KeyExchangeException extends Exception {

		public KeyExchangeException() {
		}

		public KeyExchangeException(String descr) {
			super(descr);
		}

		public KeyExchangeException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * Creates a new PACE Protocol instance.
	 *
	 * @param password character array containing the user's password. The array
	 *        is wiped once the key exchange step has succeeded.
	 * @param clientKey the client key, which is included in the client
	 *        authentication token
	 * @throws IllegalArgumentException in case the password array is null.
	 */
	public SCPPACE(char[] password, byte[] clientKey, boolean authenticateServer, boolean fixedPace) {
		if (password == null) {
			throw new IllegalArgumentException("Password must not be null");
		}
		this.password = password;
		// clientKey is copied, so the wipe in step 2 hits this copy; password is kept by
		// reference, so the caller's own array is the one wiped. A null clientKey throws
		// NullPointerException here.
		this.clientKey = new byte[clientKey.length];
		System.arraycopy(clientKey, 0, this.clientKey, 0, clientKey.length);
		this.authenticateServer = authenticateServer;
		this.fixedPace = fixedPace;

		// This pair's private key later serves as clientMapPrivateKey when the server's 'map' key
		// arrives in step 2.
		keyPair1 = new KeyPair(g, p, fixedPace);
	}

	@Override
	public ProcessingResult handleServerToken(byte[] recvToken) {

		if (state == ProtocolState.STEP_1) {
			// Left-padded to exactly 256 bytes so the peer can read a fixed-width field.
			final byte[] tokenData = BigIntegerToUnsignedBin(keyPair1.publicKey, GROUP_ORDER_BYTE_LENGTH);
			state = ProtocolState.STEP_2;
			return new ProcessingResult() {
				@Override
				public Status getStatus() {
					return Status.CONTINUE_NEEDED;
				}

				@Override
				public byte[] getSendToken() {
					return tokenData;
				}
			};

		} else if (state == ProtocolState.STEP_2) {

			// token layout: 16-byte nonce, server 'map' public key, server public key, salt
			if (recvToken.length != (16 + 2 * GROUP_ORDER_BYTE_LENGTH + SALT_BYTE_LENGTH)) {
				// Expected size is 16 + 2*256 + 16 = 544 bytes; any other size, including empty,
				// is rejected and state stays STEP_2, so a correct token can still follow.
				return INVALID_TOKEN_RESULT;
			}

			byte[] z = new byte[16];
			System.arraycopy(recvToken, 0, z, 0, 16);
			byte[] srvMapPublicKey = new byte[GROUP_ORDER_BYTE_LENGTH];
			System.arraycopy(recvToken, 16, srvMapPublicKey, 0, GROUP_ORDER_BYTE_LENGTH);
			byte[] srvPublicKey = new byte[GROUP_ORDER_BYTE_LENGTH];
			System.arraycopy(recvToken, 16 + GROUP_ORDER_BYTE_LENGTH, srvPublicKey, 0, GROUP_ORDER_BYTE_LENGTH);
			byte[] saltBytes = new byte[SALT_BYTE_LENGTH];
			System.arraycopy(recvToken, 16 + GROUP_ORDER_BYTE_LENGTH + GROUP_ORDER_BYTE_LENGTH, saltBytes, 0, SALT_BYTE_LENGTH);

			// The salt goes through hex because KDF_pwd decodes a hex salt back to bytes; it is
			// held as a char[] so it can be overwritten below.
			String saltString = Hex.byteArrayToHexString(saltBytes);
			salt = new char[saltString.length()];
			for (int i = 0; i < salt.length; i++) {
				salt[i] = saltString.charAt(i);
			}

			try {
				// CharBuffer.wrap shares the arrays rather than copying them, so the later fills
				// reach the same memory.
				EphemeralParameters ephemeralParameters = createEphemeralParameters(CharBuffer.wrap(password), CharBuffer.wrap(salt), z, srvMapPublicKey, keyPair1.privateKey, fixedPace);
				authenticatedSession = createAuthenticatedSession(srvPublicKey, clientKey, ephemeralParameters);

				final int authTokenLength = authenticatedSession.authTokenClient.length;
				// Outgoing token is the 256-byte ephemeral public value followed by the 8-byte
				// client MAC, 264 bytes in total.
				final byte[] sendTokenData = new byte[GROUP_ORDER_BYTE_LENGTH + authTokenLength];
				System.arraycopy(BigIntegerToUnsignedBin(ephemeralParameters.publicKey, GROUP_ORDER_BYTE_LENGTH), 0, sendTokenData, 0, GROUP_ORDER_BYTE_LENGTH);
				System.arraycopy(authenticatedSession.authTokenClient, 0, sendTokenData, GROUP_ORDER_BYTE_LENGTH, authTokenLength);

				ProcessingResult result = new ProcessingResult() {
					@Override
					public Status getStatus() {
						return Status.CONTINUE_NEEDED;
					}

					@Override
					public byte[] getSendToken() {
						return sendTokenData;
					}
				};

				// Secrets are wiped only on this success path; in the catch branch state stays
				// STEP_2 and password, salt and clientKey remain intact.
				Arrays.fill(password, (char) 0xFFFF);
				Arrays.fill(salt, (char) 0xFFFF);
				Arrays.fill(clientKey, (byte) 0x7F);
				state = ProtocolState.STEP_3;
				return result;

			} catch (KeyExchangeException ex) {
				return INVALID_TOKEN_RESULT;
			}

		} else if (state == ProtocolState.STEP_3) {

			// The server token must be exactly as long as the expected 8-byte MAC; otherwise state
			// stays STEP_3.
			if (recvToken.length != authenticatedSession.authTokenServer.length) {
				return INVALID_TOKEN_RESULT;
			}

			// COMPLETED is set for both OK and FAILED outcomes, so any further handleServerToken
			// call throws IllegalStateException.
			state = ProtocolState.COMPLETED;
			if (authenticateServer) {
				return Arrays.equals(authenticatedSession.authTokenServer, recvToken) ? OK_RESULT : FAILED_RESULT;
			}
			return OK_RESULT;

		} else {
			// Reached for any call after COMPLETED.
			throw new IllegalStateException("Illegal protocol state");
		}
	}

	@Override
	public byte[] getSessionKey() {
		if (state != ProtocolState.COMPLETED) {
			throw new IllegalStateException("Session key is not yet available since the protocol has not been finished.");
		}
		// A copy is returned so callers cannot alter the stored key.
		byte[] sessionKey = new byte[authenticatedSession.sessionKey.length];
		System.arraycopy(authenticatedSession.sessionKey, 0, sessionKey, 0, sessionKey.length);
		return sessionKey;
	}

	/**
	 * Derives the password key from the password and the hex encoded salt.
	 *
	 * @param password password
	 * @param salt hex encoded salt
	 * @return the derived key as hex string
	 */
	public static String KDF_password(CharSequence password, CharSequence salt) {
		// The 32-byte KDF_pwd output becomes a 64-character hex string.
		return Hex.byteArrayToHexString(KDF_pwd(password, salt));
	}

	private final boolean authenticateServer;
	private final boolean fixedPace;
	private final KeyPair keyPair1;
	private final char[] password;
	/**
	 * Not final because the salt is only known once the step-2 token arrives.
	 */
	private char[] salt;
	private final byte[] clientKey;
	private ProtocolState state = ProtocolState.STEP_1;
	private AuthenticatedSession authenticatedSession = null;
	/**
	 * Shared terminal results; getSendToken returns null because only CONTINUE_NEEDED carries a
	 * token.
	 */
	private static final ProcessingResult INVALID_TOKEN_RESULT = new ProcessingResult() {
		@Override
		public Status getStatus() {
			return Status.INVALID_TOKEN;
		}

		@Override
		public byte[] getSendToken() {
			return null;
		}
	};
	private static final ProcessingResult OK_RESULT = new ProcessingResult() {
		@Override
		public Status getStatus() {
			return Status.OK;
		}

		@Override
		public byte[] getSendToken() {
			return null;
		}
	};
	private static final ProcessingResult FAILED_RESULT = new ProcessingResult() {
		@Override
		public Status getStatus() {
			return Status.FAILED;
		}

		@Override
		public byte[] getSendToken() {
			return null;
		}
	};

	private static enum ProtocolState {
		STEP_1,
		STEP_2,
		STEP_3,
		COMPLETED
	}
	// 2048-bit MODP group

	private static final BigInteger g = new BigInteger("2");
	private static final BigInteger p = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74"
			+ "020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374F"
			+ "E1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE38"
			+ "6BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48"
			+ "361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED52907"
			+ "7096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C18"
			+ "0E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA95"
			+ "6AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
	/**
	 * Byte width of p, the padded width of every public value on the wire.
	 */
	private static final int GROUP_ORDER_BYTE_LENGTH = 256;
	private static final int SALT_BYTE_LENGTH = 16;
	/**
	 * Public values under 2000 bits are regenerated locally or rejected from the server, which
	 * bars values whose top 48 bits are all zero.
	 */
	private static final int MIN_KEY_LENGTH = 2000;
	private static final int SYMMETRIC_KEY_LENGTH = 32;
	private static final Random random = new SecureRandom();

	private static class KeyPair {

		public KeyPair(BigInteger g, BigInteger p, boolean fixedPace) {
			BigInteger privKeyCandidate;
			BigInteger pubKeyCandidate;

			// Repeats until the public value g^f mod p has at least MIN_KEY_LENGTH bits.
			do {
				// The random exponent has 64 more bits than p before reduction (2112 for this p);
				// with fixedPace a constant exponent is used instead.
				BigInteger f = fixedPace ? new BigInteger("913824798713249870083462537889") : new BigInteger(p.bitLength() + 64, random);
				f = f.mod(p);

				final BigInteger h = g.modPow(f, p);
				privKeyCandidate = f;
				pubKeyCandidate = h;
			} while (pubKeyCandidate.bitLength() < MIN_KEY_LENGTH);

			privateKey = privKeyCandidate;
			publicKey = pubKeyCandidate;
		}

		public final BigInteger privateKey;
		public final BigInteger publicKey;
	}

	/**
	 * A key pair built on the derived generator, which it keeps because both MACs include it.
	 */
	private static class EphemeralParameters extends KeyPair {

		EphemeralParameters(BigInteger g_ephemeral, BigInteger p, boolean fixedPace) {
			super(g_ephemeral, p, fixedPace);
			this.g_ephemeral = g_ephemeral;
		}
		public final BigInteger g_ephemeral;
	}

	private static class AuthenticatedSession {

		/**
		 * Each array is copied, so the later fills of K and Kmac in createAuthenticatedSession
		 * leave the stored values untouched.
		 */
		public AuthenticatedSession(byte[] sessionKey, byte[] authTokenClient, byte[] authTokenServer) {
			this.sessionKey = new byte[sessionKey.length];
			System.arraycopy(sessionKey, 0, this.sessionKey, 0, sessionKey.length);
			this.authTokenClient = new byte[authTokenClient.length];
			System.arraycopy(authTokenClient, 0, this.authTokenClient, 0, authTokenClient.length);
			this.authTokenServer = new byte[authTokenServer.length];
			System.arraycopy(authTokenServer, 0, this.authTokenServer, 0, authTokenServer.length);
		}

		public final byte[] sessionKey;
		public final byte[] authTokenClient;
		public final byte[] authTokenServer;

		@Override
		protected void finalize() throws Throwable {
			// Overwrites the key and tokens when the object is finalized during garbage
			// collection.
			Arrays.fill(sessionKey, (byte) 0x80);
			Arrays.fill(authTokenClient, (byte) 0x80);
			Arrays.fill(authTokenServer, (byte) 0x80);
			super.finalize();
		}
	}

	/**
	 * toByteArray gives two's-complement bytes, which may carry an extra leading zero. Example:
	 * 255 gives {0x00, 0xFF}, bitLength 8, so one byte {0xFF} remains; with length 4 the result is
	 * {0x00, 0x00, 0x00, 0xFF}. Length -1 means no padding.
	 */
	private static byte[] BigIntegerToUnsignedBin(BigInteger b, int length) {
		if (b.signum() == -1) {
			throw new IllegalArgumentException("Negative numbers are not supported");
		} else {
			byte[] data = b.toByteArray();
			int bytesWithoutSign = (int) Math.ceil(b.bitLength() / 8.0);

			if (data.length == (bytesWithoutSign + 1)) {
				// remove leading sign byte
				byte[] tmp = new byte[bytesWithoutSign];
				System.arraycopy(data, 1, tmp, 0, bytesWithoutSign);
				data = tmp;
			} else if (data.length != bytesWithoutSign) {
				// should never happen...
				throw new RuntimeException("Mismatch Bytes<->Bits");
			}
			if (length != -1) {
				if (data.length > length) {
					throw new IllegalArgumentException("Number does not fit in array of specified length");
				} else if (data.length < length) {
					byte[] tmp = new byte[length];
					Arrays.fill(tmp, (byte) 0x00);
					// Right-aligns the value so the padding zeros sit in front, keeping big-endian
					// order.
					System.arraycopy(data, 0, tmp, length - data.length, data.length);
					data = tmp;
				}
			}
			return data;
		}
	}

	/**
	 * Returns SHA-256 over key followed by a 4-byte big-endian counter, 32 bytes. Counters 1, 2
	 * and 3 (enc, mac, password) give separate keys from one input; for c = 3 the appended bytes
	 * are 00 00 00 03.
	 */
	private static byte[] KDF(byte[] key, int c) {
		SHA256Digest sha = new SHA256Digest();
		sha.update(key, 0, key.length);

		// counter in big endian order
		sha.update((byte) ((c & ~0x00FFFFFF) >>> 24));
		sha.update((byte) ((c & 0x00FF0000) >>> 16));
		sha.update((byte) ((c & 0x0000FF00) >>> 8));
		sha.update((byte) ((c & 0x000000FF)));

		byte[] derivedKey = new byte[SYMMETRIC_KEY_LENGTH];
		sha.doFinal(derivedKey, 0);
		return derivedKey;
	}

	private static byte[] KDF_enc(byte[] key) {
		return KDF(key, 1);
	}

	private static byte[] KDF_mac(byte[] key) {
		return KDF(key, 2);
	}

	/**
	 * Hashes the UTF-8 password bytes followed by the hex-decoded salt bytes, using counter 3.
	 */
	private static byte[] KDF_pwd(CharSequence password, CharSequence salt) {
		Charset utf8 = Charset.forName("UTF-8");
		ByteBuffer byteBuf = utf8.encode(CharBuffer.wrap(password));
		byte[] pwdBytes = new byte[byteBuf.limit()];

		for (int i = 0; i < pwdBytes.length; i++) {
			pwdBytes[i] = byteBuf.get(i);
			// Each encoded byte is overwritten right after copying, so the encoder's buffer holds
			// no password.
			byteBuf.put(i, (byte) 0x7F);
		}

		byte[] saltBytes = Hex.hexStringToByteArray(salt);
		byte[] keyBytes = new byte[pwdBytes.length + saltBytes.length];
		System.arraycopy(pwdBytes, 0, keyBytes, 0, pwdBytes.length);
		System.arraycopy(saltBytes, 0, keyBytes, pwdBytes.length, saltBytes.length);

		Arrays.fill(pwdBytes, (byte) 0x7F);
		Arrays.fill(saltBytes, (byte) 0x7F);

		return KDF(keyBytes, 3);
	}

	private static byte[] MAC(byte[] key, byte[]... values) {
		// CMac takes its MAC size in bits, so 64 yields 8 bytes; the key must be a valid AES key
		// length, as the 32-byte KDF outputs are.
		CMac cmac = new CMac(new AESEngine(), 64);
		cmac.init(new KeyParameter(key));
		// fixed 16-byte prefix: 15 zero bytes followed by 0x01
		for (int i = 0; i < 15; i++) {
			cmac.update((byte) 0);
		}
		cmac.update((byte) 1);

		// The values are fed back to back with no length fields, so the MAC covers only their
		// concatenation.
		for (byte[] data : values) {
			cmac.update(data, 0, data.length);
		}
		byte[] mac = new byte[8];
		cmac.doFinal(mac, 0);
		return mac;
	}

	/**
	 * Computes h = serverMap^clientMapPrivate mod p and s = AES-decrypt(z) under the password key,
	 * then returns a key pair whose generator is g^s * h mod p.
	 */
	private static EphemeralParameters createEphemeralParameters(CharSequence password, CharSequence salt, byte[] z, byte[] srvMapPublicKey, BigInteger clientMapPrivateKey, boolean fixedPace) throws KeyExchangeException {

		if (z == null) {
			throw new IllegalArgumentException("Nonce must not be null");
		}

		if (srvMapPublicKey == null) {
			throw new IllegalArgumentException("Server 'map' public key must not be null");
		}

		if (srvMapPublicKey.length != GROUP_ORDER_BYTE_LENGTH) {
			throw new IllegalArgumentException("Invalid public server 'map' key: " + Hex.byteArrayToHexString(srvMapPublicKey));
		}

		// Signum 1 reads the bytes as unsigned, so a high first bit does not make the value
		// negative.
		BigInteger srvPubKey = new BigInteger(1, srvMapPublicKey);
		if (srvPubKey.bitLength() < MIN_KEY_LENGTH) {
			throw new KeyExchangeException("Server's public 'map' key is too short: " + Hex.byteArrayToHexString(srvMapPublicKey));
		}
		if (p.compareTo(srvPubKey) <= 0) {
			throw new KeyExchangeException("Server's public 'map' key is too big: " + Hex.byteArrayToHexString(srvMapPublicKey));
		}

		// Shared 'map' secret; the server's key has just been checked to lie below p with at least
		// 2000 bits.
		final BigInteger h = srvPubKey.modPow(clientMapPrivateKey, p);

		if (z.length != 16) {
			throw new IllegalArgumentException("Invalid z-value: " + Hex.byteArrayToHexString(z));
		}

		byte[] Kenc = KDF_pwd(CharBuffer.wrap(password), CharBuffer.wrap(salt));
		AESEngine aesEngine = new AESEngine();
		KeyParameter keyParam = new KeyParameter(Kenc);

		// false selects decryption; z is exactly one 16-byte AES block, as checked just above.
		aesEngine.init(false, keyParam);
		byte[] sDecr = new byte[16];
		aesEngine.processBlock(z, 0, sDecr, 0);

		// s is a non-negative integer of at most 128 bits used as an exponent of g.
		BigInteger s = new BigInteger(1, sDecr);

		// dispose key material
		Arrays.fill(Kenc, (byte) 0x7F);
		Arrays.fill(keyParam.getKey(), (byte) 0x7F);

		BigInteger g_ephemeral = g.modPow(s, p).multiply(h).mod(p);

		// Results 0, 1 or 2 are replaced by 3; a generator of 0 or 1, for example, would make
		// every public value 0 or 1.
		if (g_ephemeral.compareTo(new BigInteger("2")) <= 0) {
			g_ephemeral = new BigInteger("3");
		}

		return new EphemeralParameters(g_ephemeral, p, fixedPace);
	}

	/**
	 * Derives K = serverPublic^ephemeralPrivate mod p, then Kmac (counter 2) and Kenc (counter 1);
	 * Kenc becomes the session key.
	 */
	private static AuthenticatedSession createAuthenticatedSession(byte[] strSrvPublicKey, byte[] clientKey, EphemeralParameters ephemeralParams) throws KeyExchangeException {

		if (strSrvPublicKey == null) {
			throw new IllegalArgumentException("Server public key must not be null");
		}

		if (strSrvPublicKey.length != GROUP_ORDER_BYTE_LENGTH) {
			throw new KeyExchangeException("Invalid ephemeral public server 'map' key: " + Hex.byteArrayToHexString(strSrvPublicKey));
		}

		BigInteger srvPubKey = new BigInteger(1, strSrvPublicKey);
		if (srvPubKey.bitLength() < MIN_KEY_LENGTH) {
			throw new KeyExchangeException("Server's ephemeral public key is too short: " + Hex.byteArrayToHexString(strSrvPublicKey));
		}
		if (p.compareTo(srvPubKey) <= 0) {
			throw new KeyExchangeException("Server's ephemeral public key is too big: " + Hex.byteArrayToHexString(strSrvPublicKey));
		}

		// With -1, K is encoded in minimal form without padding, so a shared value with leading
		// zero bytes is hashed as a shorter array.
		byte[] K = BigIntegerToUnsignedBin(srvPubKey.modPow(ephemeralParams.privateKey, p), -1);
		byte[] Kmac = KDF_mac(K);
		byte[] Kenc = KDF_enc(K);

		// Each token MACs the other side's public value together with the generator and p; only
		// the client token also covers clientKey.
		byte[] authTokenServer = MAC(Kmac, BigIntegerToUnsignedBin(ephemeralParams.publicKey, -1), BigIntegerToUnsignedBin(ephemeralParams.g_ephemeral, -1), BigIntegerToUnsignedBin(p, -1));
		byte[] authTokenClient = MAC(Kmac, BigIntegerToUnsignedBin(srvPubKey, -1), BigIntegerToUnsignedBin(ephemeralParams.g_ephemeral, -1), BigIntegerToUnsignedBin(p, -1), clientKey);

		AuthenticatedSession authSession = new AuthenticatedSession(Kenc, authTokenClient, authTokenServer);
		Arrays.fill(K, (byte) 0x7F);
		Arrays.fill(Kmac, (byte) 0x7F);

		return authSession;
	}
}
