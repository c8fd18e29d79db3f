package de.solmevex.remoteconf.beans;

import java.util.Locale;
import java.util.Objects;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * One IPv6 address of a device as reported by locate ("addr/prefix[ mode]"), stored in the
 * device list as a repeated "ipv6" element with the children address, prefix-length and mode.
 * Fields are mapped directly, because setMode(String) and getMode() differ in type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ipv6address", propOrder = { "address", "prefixLength", "mode" })
public class IPv6Address
{
	/**
	 * How the device got the address. Any word that names no other constant, and a missing one,
	 * gives UNKNOWN.
	 */
	@XmlType(name = "ipv6mode")
	@XmlEnum
	public enum Mode
	{
		@XmlEnumValue(value = "fixed")
		FIXED,
		@XmlEnumValue(value = "dhcp")
		DHCP,
		@XmlEnumValue(value = "slaac")
		SLAAC,
		@XmlEnumValue(value = "linklocal")
		LINKLOCAL,
		@XmlEnumValue(value = "unknown")
		UNKNOWN;

		/**
		 * Case and the characters '-' and '_' are ignored, so "link-local" gives LINKLOCAL. Null
		 * or an unmatched word gives UNKNOWN.
		 */
		static Mode parse(final String word)
		{
			if (word != null)
			{
				final String normalized = word.trim().replace("-", "").replace("_", "").toUpperCase(Locale.ROOT);
				for (final Mode mode : values())
				{
					if (mode.name().equals(normalized))
						return mode;
				}
			}
			return UNKNOWN;
		}
	}

	@XmlElement(name = "address")
	private String address;

	@XmlElement(name = "prefix-length")
	private int prefixLength;

	// Never null, so callers may print getMode().name() without a check.
	@XmlElement(name = "mode")
	private Mode mode = Mode.UNKNOWN;

	public IPv6Address()
	{
	}

	public String getAddress()
	{
		return this.address;
	}

	public void setAddress(final String address)
	{
		this.address = address;
	}

	public int getPrefixLength()
	{
		return this.prefixLength;
	}

	public void setPrefixLength(final int prefixLength)
	{
		this.prefixLength = prefixLength;
	}

	public Mode getMode()
	{
		return this.mode;
	}

	/**
	 * Takes the word after "addr/prefix" in a locate reply, see {@link Mode#parse(String)}.
	 */
	public void setMode(final String mode)
	{
		this.mode = Mode.parse(mode);
	}

	/**
	 * JAXB callback: a mode element with an unknown value unmarshals as null, which becomes
	 * UNKNOWN here.
	 */
	@SuppressWarnings("unused")
	private void afterUnmarshal(final Unmarshaller unmarshaller, final Object parent)
	{
		if (this.mode == null)
			this.mode = Mode.UNKNOWN;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof IPv6Address))
			return false;
		final IPv6Address other = (IPv6Address) obj;
		return this.prefixLength == other.prefixLength && Objects.equals(this.address, other.address)
				&& this.mode == other.mode;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(this.address, this.prefixLength, this.mode);
	}
}
