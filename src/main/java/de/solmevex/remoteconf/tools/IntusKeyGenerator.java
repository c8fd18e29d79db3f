/*
 * Derives a key from a passphrase by encoding it as ISO-8859-1, hashing it with MD5 and
 * hex-encoding the digest. Any rejection is recorded in the ValidationResult that validate()
 * returns, and getKey() then stays null.
 */
package de.solmevex.remoteconf.tools;

import com.jgoodies.validation.Validatable;
import com.jgoodies.validation.ValidationResult;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.util.encoders.Hex;

/**
 * Generates Intus keys, derived from a phrase.
 */
public final class IntusKeyGenerator implements Validatable
	{	
	private static final int PASSPHRASE_MIN_LENGTH = 8;
	private static final int PASSPHRASE_MAX_LENGTH = 512;


	private String key = null;
	
	private final ValidationResult result = new ValidationResult();
	
	
	/**
	 * Length is counted in chars and must lie between 8 and 512 inclusive. A null phrase throws
	 * NullPointerException out of the constructor instead of becoming a validation error.
	 */
	public IntusKeyGenerator(final String phrase)
		{
		try
			{
			if (phrase == null)
				{
				throw new NullPointerException("Phrase must not be null");
				}
			else if (phrase.length() < PASSPHRASE_MIN_LENGTH)
				{
				throw new IllegalArgumentException(TextManager.get("msg.phrasetooshort", String.valueOf(PASSPHRASE_MIN_LENGTH)));
				}
			else if (phrase.length() > PASSPHRASE_MAX_LENGTH)
				{
				throw new IllegalArgumentException(TextManager.get("msg.phrasetoolong", String.valueOf(PASSPHRASE_MAX_LENGTH)));
				}						
				
			// A character outside ISO-8859-1 makes encode throw CharacterCodingException, which is
			// reported as a forbidden-characters error.
			CharsetEncoder encoder = StandardCharsets.ISO_8859_1.newEncoder();
			CharBuffer buffer = CharBuffer.wrap(phrase);
			
			ByteBuffer phraseISO_8859_1;
			phraseISO_8859_1 = encoder.encode(buffer);
			
			byte[] phraseBytes = phraseISO_8859_1.array();				
			
			MD5Digest md5 = new MD5Digest();
			md5.update(phraseBytes, 0, phraseBytes.length);
			
			byte[] digest = new byte[md5.getDigestSize()];						
			md5.doFinal(digest, 0);										
			
			// MD5 yields 16 bytes, so the key is 32 lowercase hex characters.
			key = new String(Hex.encode(digest), StandardCharsets.UTF_8);				
			}	
		catch (CharacterCodingException e)
			{
			result.addError(TextManager.get("msg.forbiddenchars"));
			}
		catch (IllegalArgumentException e)
			{
			result.addError(e.getMessage());
			}		
		}
	
	
	public String getKey()
		{
		return key;	
		}
	
	
	/**
	 * @see com.jgoodies.validation.Validatable#validate()
	 */
	@Override
	public ValidationResult validate()
		{
		return result;
		}
	}
