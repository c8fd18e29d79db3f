/*
 * Holds compile-time debug switches that the rest of the program queries, plus debug helpers: one
 * dumps files exchanged with a device into the working directory, and a UDP listener can end the
 * application when another instance announces itself on the same port. Every switch here is a
 * false constant, so each query returns false and logFile returns before writing. Loading the
 * class also calls Debug.addVirtualDevices once, from the static initializer.
 */
package de.solmevex.remoteconf;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tools.Debug;
import de.solmevex.remoteconf.tools.ExceptionHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Random;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class Test {
    private static final boolean DEBUG_MODE = false;
    private static final boolean DEBUG_VIRTUAL = false;
    private static final boolean DEBUG_MODE_EASY = false;
    private static final boolean DEBUG_MODE_NOMESSAGES = false;
    private static final boolean DEBUG_MODE_PCS = false;
    private static final boolean DEBUG_FIXEDPACE = false;
    private static final boolean DEBUG_REPORT_PANELS = false;

    public static final int UDP_TIMEOUT = 500;

    // Select a tab (using the corresponding tab index).
    // The first tab contains the tab index 1 and so on.
    public static final int TAB_INDEX = 1;

    public static boolean isDebugModeActive() {
        return DEBUG_MODE;
    }

    public static boolean isDebugVirtualActive() {
        return DEBUG_VIRTUAL;
    }

    public static boolean isDebugModeEasyActive() {
        return DEBUG_MODE_EASY;
    }

    public static boolean isDebugModeNoMessages() {
        return DEBUG_MODE_NOMESSAGES;
    }

    public static boolean isDebugPcsModeActive() {
        return DEBUG_MODE_PCS;
    }

    public static boolean isDebugFixedPace() {
        return DEBUG_FIXEDPACE;
    }

    /**
     * True if any single switch is set; with all of them false, it returns false.
     */
    public static boolean isDebugAny() {
        return isDebugAllReportPanels() ||
                isDebugFixedPace() ||
                isDebugModeActive() ||
                isDebugModeEasyActive() ||
                isDebugModeNoMessages() ||
                isDebugVirtualActive() ||
                isDebugPcsModeActive();
    }

    public static boolean isDebugAllReportPanels() {
        return DEBUG_REPORT_PANELS;
    }

    public static void println(String mssg) {
        System.out.println(mssg);
    }
    
    public static void startExitSignalListener() {
    }

    /**
     * Thread that binds UDP port 9999 with address reuse, so several instances can share it,
     * announces a random eight-byte message to the local host, and afterwards exits the
     * application on any packet that differs from that message.
     */
    private static class ExitSignalListener extends Thread {
        private static final int PORT = 9999;
        private static final int MESSAGE_LENGTH = 8;
        /**
         * Seeded from the clock; MESSAGE is static, so every listener in this process shares and
         * refills the same bytes.
         */
        private static final Random RANDOM = new Random(System.currentTimeMillis());
        private static final byte[] MESSAGE = new byte[MESSAGE_LENGTH];

        private DatagramSocket socket;

        public ExitSignalListener() {
            super(ExitSignalListener.class.getName());
            RANDOM.nextBytes(MESSAGE);

            try {
                // Created unbound so that address reuse can be set before bind.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.setBroadcast(true);
                socket.bind(new InetSocketAddress(PORT));

                // Announce this instance; other listeners on the port exit on a message that is not their own.
                DatagramPacket packet = new DatagramPacket(MESSAGE, MESSAGE_LENGTH);
                packet.setAddress(InetAddress.getLocalHost());
                packet.setPort(PORT);
                socket.send(packet);
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                ExceptionHelper.ignore(e);
            }
        }

        public void run() {
            byte[] buf = new byte[MESSAGE_LENGTH];

            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);

                    // Compares the whole eight-byte buffer, whatever the received length, so this
                    // instance's own announcement is skipped when it comes back.
                    if (Arrays.equals(packet.getData(), MESSAGE)) continue;

                    IntusRemoteConf.exit();
                } catch (Exception e) {
                    ExceptionHelper.ignore(e);
                }
            }
        }
    }

    public static void logTcpByte(byte b) {
    }
    private static FileOutputStream ostream;
    public static void logFileFromDevice(IntusDevice device, byte[] fileContent, String path) {
        logFile(device, fileContent, path, ".rcvd.");
    }

    public static void logFileFromRemoteConf(IntusDevice device, byte[] fileContent, String path) {
        logFile(device, fileContent, path, ".sent.");
    }

    /**
     * Writes only in debug or PCS mode and only for devices that are not virtual. The file goes to
     * the working directory, named from serial, direction part and file name; e.g. serial 1234
     * receiving /info/sysinfo.xml gives 1234.rcvd.sysinfo.xml, and an existing file is
     * overwritten.
     */
    private static void logFile(IntusDevice device, byte[] fileContent, String path, String rxtxPart) {
        if (!(isDebugModeActive() || isDebugPcsModeActive()) || device.isVirtual()) return;

        FileOutputStream ostream = null;
        String fileName = FilenameUtils.getName(path);
        ByteArrayInputStream istream = new ByteArrayInputStream(fileContent);

        try {
            File file = new File(device.getSerial() + rxtxPart + fileName);
            file.createNewFile();
            ostream = new FileOutputStream(file);
            // IO errors are ignored, and both streams are closed quietly in finally.
            IOUtils.copy(istream, ostream);
        } catch (IOException ignored) {
            ExceptionHelper.ignore(ignored);
        } finally {
            IOUtils.closeQuietly(istream);
            IOUtils.closeQuietly(ostream);
        }
    }

    static {
        // Runs once, when the class is first loaded.
        Debug.addVirtualDevices();
    }
}
