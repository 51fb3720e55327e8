package rs.zendenix.icmynet.license.storage.hardware;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * MAC address of the first (lowest index) non-loopback network interface that has one.
 */
public class MacAddress {

    /**
     * @return the hardware address as hex bytes joined with '-', e.g. 02-FC-00-00-00-01
     * @throws IOException if no interface has a hardware address
     */
    public static String getId() throws IOException {
        NetworkInterface best = null;
        byte[] bestMac = null;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (ni.isLoopback()) continue;
            byte[] mac = ni.getHardwareAddress();
            // Interfaces without an address, or with an all-zero one, are skipped.
            if (mac == null || isZero(mac)) continue;
            // The lowest index wins, whatever order the interfaces are listed in.
            if (best == null || ni.getIndex() < best.getIndex()) {
                best = ni;
                bestMac = mac;
            }
        }
        // SocketException is an IOException, as the method declares.
        if (bestMac == null) throw new SocketException("No network interface with a hardware address");
        StringBuilder sb = new StringBuilder();
        for (byte b : bestMac) {
            if (sb.length() > 0) sb.append('-');
            // & 0xFF keeps bytes above 0x7F from printing sign-extended; e.g. -2 prints FE.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static boolean isZero(byte[] mac) {
        for (byte b : mac) {
            if (b != 0) return false;
        }
        return true;
    }
}
