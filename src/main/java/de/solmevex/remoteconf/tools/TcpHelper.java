/*
 * Checks that a port number lies in the TCP range 1 to 65535.
 */
package de.solmevex.remoteconf.tools;

public class TcpHelper {

    public static boolean isPortValid(int port) {
        return port > 0 && port < 0x10000;
    }

}
