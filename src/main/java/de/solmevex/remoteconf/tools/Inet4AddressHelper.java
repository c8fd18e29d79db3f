package de.solmevex.remoteconf.tools;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

import org.apache.commons.net.util.SubnetUtils;

/**
 * This class provides helper methods for handling Inet4 addresses for 
 * the Intus project.
 * Note: this could be done better by converting things to longs and vice versa
 *       especially to check things like the same subnet etc.
 */
public class Inet4AddressHelper
	{
	/**
	 * INET4_MAX constant
	 */
	public static final String INET4_MAX = "000.000.000.000";
	
	/** INTERNAL: Regular expression used to validate an ipv4 address */
	private static final String REGEX_INET4_ADDRESS = "(25[0-5]|2[0-4][0-9]|[0-1]?[0-9]?[0-9])\\.(25[0-5]|2[0-4][0-9]|[0-1]?[0-9]?[0-9])\\.(25[0-5]|2[0-4][0-9]|[0-1]?[0-9]?[0-9])\\.(25[0-5]|2[0-4][0-9]|[0-1]?[0-9]?[0-9])";

	/** INTERNAL: compiled pattern */
	private static final Pattern patternInet4Address = Pattern.compile(REGEX_INET4_ADDRESS);
	
	/**
	 * INET4_EMPTY constant
	 */
	public static final String INET4_EMPTY = "";
	
	/**
	 * INET4_ALL_NULL constant
	 */
	public static final String INET4_ALL_NULL = "0.0.0.0";
	
	
	/**
	 * returned a shortened inet4Address. e.g.:
	 * Given:       010.002.000.004
	 * Constructed: 10.2.0.4
	 * @param inet4Long inet4Address to be shortened
	 * @return shortened inet4Address
	 */
	public static String inet4ToShort(final String inet4Long)
		{
		String inet4Short = "";
		
		if (isInet4AddrValid(inet4Long))
			{
			StringBuilder builder = new StringBuilder();
	
			String[] v4addr = inet4Long.split("\\.");
			for (String s : v4addr)
				{
				s = s.trim();
				int val = Integer.parseInt(s);
	
				if (builder.length() != 0)
					{
					builder.append(".");
					}
	
				builder.append(val);
				}
			
			inet4Short = builder.toString();
			}
		return inet4Short;
		}
	
	/**
	 * Tests, if the given parameter is a valid inet4 address (only numbers).
	 * 
	 * @param addr The address to be tested
	 * @return {@code true}, if the address is valid, {@code false} otherwie.
	 */
	public static boolean isInet4AddrValid(final String addr)
		{
		return addr != null && patternInet4Address.matcher(addr).matches();
		}
	
	
	public static boolean isInet4MaskValid(final String mask)
		{
		boolean rc = false;
		
		try
			{
			if (!isInet4AddrValid(mask))
				{
				throw new NumberFormatException();
				}
			
			final InetAddress maskAddr = InetAddress.getByName(mask);
			byte[] addrBytes = maskAddr.getAddress();
			
			/* A valid IPv4-mask has the form 255.255.192.0 or such.
			 * That is: all bytes must be included in this pattern:
			 * <consecutive ones> <consecutive zeros>
			 */
			boolean zeroFound = false;
			for (int byte_index = 0; byte_index < 4; byte_index++)
				{
				final boolean[] bitsBigEndian = ByteHelper.toBooleanArray(addrBytes[byte_index], true);
				for (int bit_index = 0; bit_index < 8; bit_index++)
					{
					final boolean isOne = bitsBigEndian[bit_index];					
					// In Big-Endian there may not be more ones after a zero has been found
					if (zeroFound && isOne)
						{
						throw new NumberFormatException();						
						}								
					zeroFound = !isOne;
					}
				}
			rc = true;
			}
		catch (@SuppressWarnings("unused") UnknownHostException | NumberFormatException e)
			{
			// Ignore
			}		
				
		return rc;
		}
	
	
	/**
	 * Tests, if the given inet4 address falls into the given subnet.
	 * 
	 * @param addr The address to test
	 * @param mask The subnet mask
	 * 
	 * @return {@code true}, if the address falls into the range, {@code false} otherwise.
	 */
	public static boolean isInRange(final String addr, final String mask)
		{
		boolean rc = false;
		
		try
			{
			if (!isInet4AddrValid(addr))
				{
				throw new NumberFormatException();
				}
			
			if (!isInet4MaskValid(mask))
				{
				throw new NumberFormatException();
				}
			
			SubnetUtils.SubnetInfo info = (new SubnetUtils(addr, mask)).getInfo();
			rc = info.isInRange(addr);
			}
		catch (@SuppressWarnings("unused") NumberFormatException e)
			{
			// Ignore
			}		
		
		return rc;
		}
	
	
	/**
	 * Tests, if the given IPv4 address is all zeroes (also suppressed zeroes)
	 * 
	 * @param addr The address to test
	 * @return {@code true} if the address is 0.0.0.0 (or 0.00.0.000)
	 */
	public static boolean isAllZero(final String addr)
		{
		return INET4_ALL_NULL.equals(inet4ToShort(addr));
		}


	/**
	 * Tests, if both given addresses lie in the same subnet
	 * 
	 * @param addr1 1st address to test
	 * @param addr2 2nd address to test
	 * @param mask mask to check against
	 * @return {@code true} if both address are in the same subnet.
	 */
	public static boolean isInSameSubnet(final String addr1, final String addr2, final String mask)
		{
		boolean rc = false;
		
		try
			{
			if (!isInet4AddrValid(addr1))
				{
				throw new NumberFormatException();
				}
			
			if (!isInet4AddrValid(addr2))
				{
				throw new NumberFormatException();
				}
			
			if (!isInet4AddrValid(mask))
				{
				throw new NumberFormatException();
				}
						
			final InetAddress a1 = InetAddress.getByName(addr1);			
			final byte[] a1Bytes = a1.getAddress();
			
			final InetAddress a2 = InetAddress.getByName(addr2);
			final byte[] a2Bytes = a2.getAddress();
			
			final InetAddress m = InetAddress.getByName(mask);
			final byte[] maskBytes = m.getAddress();
			
			byte[] a1AndMask = new byte[4];
			byte[] a2AndMask = new byte[4];
			
			for (int byte_index = 0; byte_index < 4; byte_index++)
				{
				a1AndMask[byte_index] = (byte) (maskBytes[byte_index] & a1Bytes[byte_index]);
				a2AndMask[byte_index] = (byte) (maskBytes[byte_index] & a2Bytes[byte_index]);
				}
			
			boolean bytesEqual = true;
			for (int byte_index = 0; byte_index < 4 && bytesEqual; byte_index++)
				{
				bytesEqual = a1AndMask[byte_index] == a2AndMask[byte_index];
				}
			
			rc = bytesEqual;			
			}
		catch (@SuppressWarnings("unused") NumberFormatException| UnknownHostException e)
			{
			// Ignore
			}		
				
		return rc;
		}
	}
