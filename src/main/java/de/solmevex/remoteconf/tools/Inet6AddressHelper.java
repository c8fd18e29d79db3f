package de.solmevex.remoteconf.tools;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Helper methods for IPv6 address strings.
 */
public final class Inet6AddressHelper {

    private Inet6AddressHelper() {
    }

    /**
     * True only for an IPv6 literal, full or compressed, optionally with a zone after '%', e.g.
     * "2001:db8::2" or "fe80::1%3". Host names and IPv4 addresses give false; nothing is looked up.
     */
    public static boolean isInet6Address(String address) {
        if (address == null) {
            return false;
        }
        int zoneIndex = address.indexOf('%');
        String literal = zoneIndex >= 0 ? address.substring(0, zoneIndex) : address;
        return InetAddressUtils.isIPv6Address(literal);
    }
}
