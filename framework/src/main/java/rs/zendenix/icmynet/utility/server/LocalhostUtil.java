package rs.zendenix.icmynet.utility.server;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Optional;

/**
 * Addresses of the machine the server runs on.
 */
public final class LocalhostUtil {

	private LocalhostUtil() {
	}

	/**
	 * @return the first IPv4 address of an interface that is up and not the loopback
	 */
	public static Optional<String> getServerIp() throws SocketException {
		// The interface order comes from the JDK and is not defined, so "first" can differ between
		// hosts.
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (networkInterface.isUp() && !networkInterface.isLoopback()) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// IPv6 addresses are skipped. An up, non-loopback interface with no IPv4
					// address yields nothing.
					if (address instanceof Inet4Address) {
						return Optional.of(address.getHostAddress());
					}
				}
			}
		}
		// Empty when no interface qualifies. Callers must handle the absence.
		return Optional.empty();
	}
}
