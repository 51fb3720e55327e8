/*
 * Turns address text or raw bytes into IPAddress values. The text path trims the input, splits off
 * an optional "/prefix", sends anything with a colon to the IPv6 parser and the rest to the IPv4
 * parser, then checks the prefix against the address width. parseIPv6 allows one "::", parses each
 * side through groups and fills the gap with zero groups. Every numeric piece passes through
 * parseNumber, and every refusal is an IllegalArgumentException naming the whole input.
 */
package rs.zendenix.icmynet.common.address;

/**
 * Makes {@link IPAddress}es from text ("192.168.1.10", "10.0.0.0/8", "2001:db8::1",
 * "::ffff:10.0.0.1", "2001:db8::/32") or from the 4 or 16 bytes of an address. Bad input raises
 * IllegalArgumentException. GWT-translatable: no java.net.
 */
public final class IPAddressFactory {

	private IPAddressFactory() {
	}

	public static IPAddress createAddress(String text) {
		if (text == null) {
			throw new IllegalArgumentException("No IP address given");
		}
		String address = text.trim();
		int prefix = -1;
		int slash = address.indexOf('/');
		if (slash >= 0) {
			prefix = parseNumber(address.substring(slash + 1), 10, 128, text);
			address = address.substring(0, slash);
		}
		byte[] bytes = address.indexOf(':') >= 0 ? parseIPv6(address, text) : parseIPv4(address, text);
		if (prefix > bytes.length * 8) {
			throw new IllegalArgumentException("Invalid prefix length in " + text);
		}
		return new IPAddress(bytes, prefix < 0 ? bytes.length * 8 : prefix);
	}

	public static IPAddress createAddress(byte[] bytes) {
		if (bytes == null || (bytes.length != 4 && bytes.length != 16)) {
			throw new IllegalArgumentException("An IP address has 4 or 16 bytes");
		}
		// IPAddress keeps the array it is given, so a copy stops later changes by the caller from
		// reaching it.
		byte[] copy = new byte[bytes.length];
		System.arraycopy(bytes, 0, copy, 0, bytes.length);
		return new IPAddress(copy, bytes.length * 8);
	}

	private static byte[] parseIPv4(String address, String text) {
		// Limit -1 keeps trailing empty parts, so "1.2.3." gives four parts and the empty last one
		// is refused by parseNumber.
		String[] parts = address.split("\\.", -1);
		if (parts.length != 4) {
			throw new IllegalArgumentException("Invalid IP address " + text);
		}
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) parseNumber(parts[i], 10, 255, text);
		}
		return bytes;
	}

	private static byte[] parseIPv6(String address, String text) {
		int gap = address.indexOf("::");
		if (gap >= 0 && address.indexOf("::", gap + 1) >= 0) {
			throw new IllegalArgumentException("Invalid IP address " + text);
		}
		int[] head = groups(gap >= 0 ? address.substring(0, gap) : address, text);
		int[] tail = gap >= 0 ? groups(address.substring(gap + 2), text) : new int[0];
		int count = head.length + tail.length;
		// Without "::" there must be exactly 8 groups; with it at most 7, as "::" stands for one
		// zero group or more. For "2001:db8::1" the head has 2, the tail 1, and groups 2 to 6 stay
		// zero.
		if (gap < 0 ? count != 8 : count > 7) {
			throw new IllegalArgumentException("Invalid IP address " + text);
		}
		int[] all = new int[8];
		System.arraycopy(head, 0, all, 0, head.length);
		// The tail is right-aligned; the zeros left in between form the gap.
		System.arraycopy(tail, 0, all, 8 - tail.length, tail.length);
		byte[] bytes = new byte[16];
		for (int i = 0; i < 8; i++) {
			// High byte first; the cast keeps the low 8 bits.
			bytes[2 * i] = (byte) (all[i] >> 8);
			bytes[2 * i + 1] = (byte) all[i];
		}
		return bytes;
	}

	/** The 16-bit groups of one side of "::"; a dotted IPv4 tail counts as two groups. */
	private static int[] groups(String part, String text) {
		// One side of "::" may be empty, e.g. the head of "::1".
		if (part.isEmpty()) {
			return new int[0];
		}
		String[] items = part.split(":", -1);
		boolean ipv4Tail = items[items.length - 1].indexOf('.') >= 0;
		int[] groups = new int[items.length + (ipv4Tail ? 1 : 0)];
		for (int i = 0; i < items.length; i++) {
			if (ipv4Tail && i == items.length - 1) {
				byte[] v4 = parseIPv4(items[i], text);
				groups[i] = ((v4[0] & 0xff) << 8) | (v4[1] & 0xff);
				groups[i + 1] = ((v4[2] & 0xff) << 8) | (v4[3] & 0xff);
			} else {
				// More than four hex digits are refused even when the value fits, e.g. "00001".
				if (items[i].length() > 4) {
					throw new IllegalArgumentException("Invalid IP address " + text);
				}
				groups[i] = parseNumber(items[i], 16, 0xffff, text);
			}
		}
		return groups;
	}

	private static int parseNumber(String digits, int radix, int max, String text) {
		int value;
		try {
			// Integer.parseInt accepts a leading sign, so signs and empty text are turned into -1
			// and refused.
			value = digits.isEmpty() || digits.charAt(0) == '+' || digits.charAt(0) == '-' ? -1 : Integer.parseInt(digits, radix);
		} catch (NumberFormatException e) {
			value = -1;
		}
		if (value < 0 || value > max) {
			throw new IllegalArgumentException("Invalid IP address " + text);
		}
		return value;
	}
}
