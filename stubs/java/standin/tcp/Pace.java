/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin.tcp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The device's side of the PACE key exchange: the counterpart of the client's
 * com.solmevex.lib.client.authentication.SCPPACE, computed with the same group, key derivation,
 * encodings and tokens (protocol.md §2.5). One instance serves one login.
 */
final class Pace
{
	/** 2048-bit MODP group (RFC 3526 group 14), generator 2, as in SCPPACE. */
	static final BigInteger G = BigInteger.valueOf(2);
	static final BigInteger P = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74"
		+ "020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374F"
		+ "E1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE38"
		+ "6BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48"
		+ "361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED52907"
		+ "7096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C18"
		+ "0E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA95"
		+ "6AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
	static final int GROUP_BYTES = 256;
	static final int SALT_BYTES = 16;
	static final int NONCE_BYTES = 16;
	static final int TOKEN_BYTES = 8;
	static final int IV_FIXED_BYTES = 4;
	private static final int MIN_KEY_BITS = 2000;

	private static final SecureRandom RANDOM = new SecureRandom();

	private final byte[] password;
	/** UTF-8 of the maintenance group in decimal, the client key that enters Tc. */
	private final byte[] clientKey;

	private BigInteger gEphemeral;
	private BigInteger y2;
	private BigInteger publicY2;
	private byte[] sessionKey;
	private byte[] ivFixedField;

	Pace(String password, int maintenanceGroup)
	{
		this.password = password.getBytes(StandardCharsets.UTF_8);
		this.clientKey = String.valueOf(maintenanceGroup).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Step "login": from the client's X1 (256 bytes) builds the s0 token z ‖ pad(Y1) ‖ pad(Y2) ‖
	 * salt (544 bytes).
	 *
	 * @throws IllegalArgumentException when X1 has the wrong length or lies outside [2^1999, p)
	 */
	byte[] answerLogin(byte[] x1Token)
	{
		BigInteger x1 = publicKey(x1Token);

		BigInteger[] pair1 = keyPair(G);
		BigInteger y1 = pair1[0];
		BigInteger publicY1 = pair1[1];
		BigInteger h = x1.modPow(y1, P);

		byte[] salt = random(SALT_BYTES);
		byte[] s = random(NONCE_BYTES);
		byte[] z = new byte[NONCE_BYTES];
		BlockCipher aes = AESEngine.newInstance();
		aes.init(true, new KeyParameter(kdf(concat(password, salt), 3)));
		aes.processBlock(s, 0, z, 0);

		gEphemeral = G.modPow(new BigInteger(1, s), P).multiply(h).mod(P);
		if (gEphemeral.compareTo(BigInteger.valueOf(2)) <= 0)
		{
			gEphemeral = BigInteger.valueOf(3);
		}
		BigInteger[] pair2 = keyPair(gEphemeral);
		y2 = pair2[0];
		publicY2 = pair2[1];

		return concat(z, pad(publicY1), pad(publicY2), salt);
	}

	/**
	 * Step "s1": from pad(X2) ‖ Tc (264 bytes) derives the session key and checks Tc.
	 *
	 * @return the s2 token Ts ‖ ivFixed (12 bytes), or null when Tc is wrong (wrong password or
	 *         maintenance group)
	 * @throws IllegalArgumentException when the token is malformed
	 */
	byte[] answerS1(byte[] s1Token)
	{
		if (gEphemeral == null || s1Token.length != GROUP_BYTES + TOKEN_BYTES)
		{
			throw new IllegalArgumentException("s1 token of " + s1Token.length + " bytes");
		}
		BigInteger x2 = publicKey(Arrays.copyOf(s1Token, GROUP_BYTES));
		byte[] tc = Arrays.copyOfRange(s1Token, GROUP_BYTES, s1Token.length);

		byte[] k = min(x2.modPow(y2, P));
		byte[] kMac = kdf(k, 2);
		byte[] kEnc = kdf(k, 1);

		byte[] expectedTc = mac(kMac, min(publicY2), min(gEphemeral), min(P), clientKey);
		if (!Arrays.equals(expectedTc, tc))
		{
			return null;
		}
		byte[] ts = mac(kMac, min(x2), min(gEphemeral), min(P));
		sessionKey = kEnc;
		ivFixedField = random(IV_FIXED_BYTES);
		return concat(ts, ivFixedField);
	}

	/** Key for device to client: the first half of the session key. */
	byte[] encryptKey()
	{
		return Arrays.copyOfRange(sessionKey, 0, 16);
	}

	/** Key for client to device: the second half of the session key. */
	byte[] decryptKey()
	{
		return Arrays.copyOfRange(sessionKey, 16, 32);
	}

	byte[] ivFixedField()
	{
		return ivFixedField.clone();
	}

	/** A public key of the peer: exactly 256 bytes, at least 2000 bits, below p. */
	private static BigInteger publicKey(byte[] token)
	{
		if (token.length != GROUP_BYTES)
		{
			throw new IllegalArgumentException("public key of " + token.length + " bytes");
		}
		BigInteger key = new BigInteger(1, token);
		if (key.bitLength() < MIN_KEY_BITS || key.compareTo(P) >= 0)
		{
			throw new IllegalArgumentException("public key out of range");
		}
		return key;
	}

	/** Private and public key over the given base, drawn as SCPPACE's KeyPair draws them. */
	private static BigInteger[] keyPair(BigInteger base)
	{
		BigInteger privateKey;
		BigInteger publicKey;
		do
		{
			privateKey = new BigInteger(P.bitLength() + 64, RANDOM).mod(P);
			publicKey = base.modPow(privateKey, P);
		}
		while (publicKey.bitLength() < MIN_KEY_BITS);
		return new BigInteger[] { privateKey, publicKey };
	}

	/** SHA-256(key ‖ big-endian 32-bit counter). */
	private static byte[] kdf(byte[] key, int counter)
	{
		SHA256Digest sha = new SHA256Digest();
		sha.update(key, 0, key.length);
		sha.update((byte) (counter >>> 24));
		sha.update((byte) (counter >>> 16));
		sha.update((byte) (counter >>> 8));
		sha.update((byte) counter);
		byte[] out = new byte[32];
		sha.doFinal(out, 0);
		return out;
	}

	/** AES-CMAC over 15 zero bytes, 0x01 and the values; the first 8 bytes. */
	private static byte[] mac(byte[] key, byte[]... values)
	{
		CMac cmac = new CMac(AESEngine.newInstance(), 64);
		cmac.init(new KeyParameter(key));
		for (int i = 0; i < 15; i++)
		{
			cmac.update((byte) 0);
		}
		cmac.update((byte) 1);
		for (byte[] value : values)
		{
			cmac.update(value, 0, value.length);
		}
		byte[] out = new byte[TOKEN_BYTES];
		cmac.doFinal(out, 0);
		return out;
	}

	/** Minimal unsigned big-endian bytes, without a sign byte. */
	private static byte[] min(BigInteger value)
	{
		byte[] data = value.toByteArray();
		return (data[0] == 0) ? Arrays.copyOfRange(data, 1, data.length) : data;
	}

	/** Unsigned big-endian, left-padded with zeros to 256 bytes. */
	private static byte[] pad(BigInteger value)
	{
		byte[] data = min(value);
		byte[] out = new byte[GROUP_BYTES];
		System.arraycopy(data, 0, out, GROUP_BYTES - data.length, data.length);
		return out;
	}

	private static byte[] random(int length)
	{
		byte[] out = new byte[length];
		RANDOM.nextBytes(out);
		return out;
	}

	private static byte[] concat(byte[]... parts)
	{
		int length = 0;
		for (byte[] part : parts)
		{
			length += part.length;
		}
		byte[] out = new byte[length];
		int offset = 0;
		for (byte[] part : parts)
		{
			System.arraycopy(part, 0, out, offset, part.length);
			offset += part.length;
		}
		return out;
	}
}
