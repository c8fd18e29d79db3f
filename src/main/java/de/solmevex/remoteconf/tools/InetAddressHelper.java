package de.solmevex.remoteconf.tools;

import de.solmevex.remoteconf.beans.DeviceInfo;
import de.solmevex.remoteconf.beans.IPv6Address;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.jdom2.Document;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

public final class InetAddressHelper
	{		
	
	//@formatter:off
	private static final XPathExpression<String> 
		EXPRESSION_HOSTNAME    = XPathFactory.instance().compile("string(/sysconfig/ip-options/hostname)", Filters.fstring()),
	    EXPRESSION_IPV4ADDRESS = XPathFactory.instance().compile("string(/sysconfig/ipv4/address)",        Filters.fstring()),
	    EXPRESSION_IPV6ADDRESS = XPathFactory.instance().compile("string(/sysconfig/ipv6/address)",        Filters.fstring());
	    
	static final Collection<XPathExpression<String>> 
		EXPRESSIONS = new HashSet<>( 3 );
	//@formatter:on
	
	
	static 
		{
		EXPRESSIONS.add( EXPRESSION_HOSTNAME );
		EXPRESSIONS.add( EXPRESSION_IPV4ADDRESS );
		EXPRESSIONS.add( EXPRESSION_IPV6ADDRESS );
		}
	
	
	/**
	 * Retrieves all inet addresses from the given device, and makes a
	 * best effort to collect any and all inet addresses. All addresses
	 * that are regarded as invalid are removed prior to returning, this
	 * method should return a valid list always. If the device is null,
	 * it returns an empty list.
	 *
	 * @param  device The device from which to collect inet addresses
	 *
	 * @return An unmodifiable collection with results; may be empty, but
	 *         never returns null.
	 */
	public static Collection<String> collectAllAddressesfrom( final IntusDevice device )
		{
		final Collection<String> addresses = new LinkedHashSet<>();

		if ( device != null )
			{
			if ( device.getActualIPv6Addr() != null )
				{
				addresses.add( device.getActualIPv6Addr().getHostAddress() );
				}

			if ( device.getActualIPv4Addr() != null )
				{
				addresses.add( device.getActualIPv4Addr().getHostAddress() );
				}

			final DeviceInfo deviceInfo = device.getDeviceInfo();

			if ( deviceInfo != null )
				{
				addresses.add( deviceInfo.getHostname() );
				addresses.add( deviceInfo.getIpv4Address() );

				final Collection<IPv6Address> iPv6Addresses = deviceInfo.getIpv6Addresses();

				if ( iPv6Addresses != null )
					{
					for ( final IPv6Address addr : iPv6Addresses )
						{
						addresses.add( addr.getAddress() );
						}
					}
				}

			final XmlInfo xmlInfo = device.getXmlInfos().get( "/intus/sysconfig.xml" );

			if ( xmlInfo != null )
				{
				final Document doc = xmlInfo.getDocument();

				if ( doc != null )
					{
					for ( final XPathExpression<String> expression : EXPRESSIONS )
						{
						addresses.add( expression.evaluateFirst( doc ) );
						}
					}
				}

			addresses.remove( null );
			addresses.remove( "" );
			addresses.remove( "0.0.0.0" );
			addresses.remove( "0:0:0:0:0:0:0:0" );
			addresses.remove( "::" );
			}

		return Collections.unmodifiableCollection( addresses );
		}
	}
