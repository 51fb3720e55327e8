package rs.zendenix.icmynet.flow.server.dataloader;

import java.util.Arrays;
import java.util.List;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.manager.mapping.cache.ProtocolCache;
import rs.zendenix.icmynet.manager.mapping.cache.ServiceCache;

/**
 * Conversation keys: "addressA:portA <=> addressB:portB:protocol", e.g. "10.0.0.5:51000 <=>
 * 192.0.2.1:443:6". The ports and protocol may be replaced by names and the addresses by host
 * names for display; addresses are found by counting ':' from the end, so IPv6 ones work too.
 */
public final class DataLoaderUtils {

	public static final String SEPARATOR = " <=> ";

	private DataLoaderUtils() {
	}

	public static String createConversationKey(String addressA, int portA, String addressB, int portB, int protocol) {
		return addressA + ":" + portA + SEPARATOR + addressB + ":" + portB + ":" + protocol;
	}

	/** @return the addresses of side A and side B */
	public static List<IPAddress> extractIpsFromConversationKey(String key) {
		String[] sides = sides(key);
		// Side A ends in a port, and side B in a port and a protocol, hence 1 and 2 parts are
		// split off.
		return Arrays.asList(IPAddressFactory.createAddress(split(sides[0], 1)[0]), IPAddressFactory.createAddress(split(sides[1], 2)[0]));
	}

	/** Puts the host names in place of the addresses; a null name keeps its address. */
	public static String replaceConversationIpsWithHostnames(String firstHostname, String secondHostname, String displayName) {
		String[] sides = sides(displayName);
		String a = sides[0];
		String b = sides[1];
		if (firstHostname != null) {
			a = firstHostname + a.substring(split(a, 1)[0].length());
		}
		if (secondHostname != null) {
			b = secondHostname + b.substring(split(b, 2)[0].length());
		}
		return a + SEPARATOR + b;
	}

	/** Puts the service names in place of the port numbers and the protocol name in place of its number. */
	public static String resolveServiceAndProtocol(ServiceCache services, ProtocolCache protocols, String displayName) {
		String[] sides = sides(displayName);
		String[] a = split(sides[0], 1);
		String[] b = split(sides[1], 2);
		// Ports and protocol must still be numbers here, or Integer.valueOf throws
		// NumberFormatException.
		return a[0] + ":" + services.getService(Integer.valueOf(a[1])).getServiceName() + SEPARATOR + b[0] + ":"
				+ services.getService(Integer.valueOf(b[1])).getServiceName() + ":"
				+ protocols.getProtocol(Integer.valueOf(b[2])).getProtocolName();
	}

	private static String[] sides(String key) {
		// The first separator splits the key. Without one, indexOf gives -1 and substring throws.
		int at = key.indexOf(SEPARATOR);
		return new String[] { key.substring(0, at), key.substring(at + SEPARATOR.length()) };
	}

	/** Splits the last n ':'-separated parts off a side: [address, part1, ..., partN]. */
	private static String[] split(String side, int n) {
		String[] parts = new String[n + 1];
		int end = side.length();
		for (int i = n; i > 0; i--) {
			// Searching from the end lets an IPv6 address keep its colons, e.g. "2001:db8::1:443"
			// splits into "2001:db8::1" and "443".
			int colon = side.lastIndexOf(':', end - 1);
			parts[i] = side.substring(colon + 1, end);
			end = colon;
		}
		parts[0] = side.substring(0, end);
		return parts;
	}
}
