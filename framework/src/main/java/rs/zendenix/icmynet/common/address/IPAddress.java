package rs.zendenix.icmynet.common.address;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An IPv4 or IPv6 address, or a subnet when its prefix is shorter than the address (written
 * "10.0.0.0/8"). Made by {@link IPAddressFactory}. Plain and GWT-translatable: it travels to the
 * browser and is compared there.
 */
public class IPAddress implements Serializable, Comparable<IPAddress> {

	private static final long serialVersionUID = 1L;

	/** 4 bytes for IPv4, 16 for IPv6, network byte order */
	private byte[] bytes;

	/** number of leading bits that count; the full length for a single address */
	private int prefix;

	protected IPAddress() {
	}

	IPAddress(byte[] bytes, int prefix) {
		this.bytes = bytes;
		this.prefix = prefix;
	}

	/** @return whether this address, taken as a subnet, holds the other address or subnet */
	public boolean contains(IPAddress other) {
		// Different families never contain each other, nor does a subnet hold a wider one with a
		// smaller prefix.
		if (other == null || other.bytes.length != bytes.length || other.prefix < prefix) {
			return false;
		}
		for (int bit = 0; bit < prefix; bit++) {
			int mask = 0x80 >> (bit % 8);
			if ((bytes[bit / 8] & mask) != (other.bytes[bit / 8] & mask)) {
				return false;
			}
		}
		return true;
	}

	/** @return whether this address lies in the given subnet */
	public boolean fitsInto(IPAddress subnet) {
		return subnet != null && subnet.contains(this);
	}

	/** IPv4 before IPv6, then by address value, then the wider subnet first. */
	@Override
	public int compareTo(IPAddress other) {
		if (bytes.length != other.bytes.length) {
			return bytes.length - other.bytes.length;
		}
		for (int i = 0; i < bytes.length; i++) {
			// Bytes are compared unsigned; without & 0xff, 200 would be -56 and sort before 10.
			int diff = (bytes[i] & 0xff) - (other.bytes[i] & 0xff);
			if (diff != 0) {
				return diff;
			}
		}
		return prefix - other.prefix;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IPAddress)) {
			return false;
		}
		IPAddress other = (IPAddress) obj;
		return prefix == other.prefix && Arrays.equals(bytes, other.bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes) * 31 + prefix;
	}

	/** Dotted IPv4, or IPv6 in its short form (RFC 5952); a subnet ends with "/prefix". */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		if (bytes.length == 4) {
			for (int i = 0; i < 4; i++) {
				text.append(i == 0 ? "" : ".").append(bytes[i] & 0xff);
			}
		} else {
			int[] groups = new int[8];
			for (int i = 0; i < 8; i++) {
				groups[i] = ((bytes[2 * i] & 0xff) << 8) | (bytes[2 * i + 1] & 0xff);
			}
			// the longest run of two or more zero groups is written as "::"
			int runStart = -1;
			int runLength = 0;
			for (int i = 0; i < 8; i++) {
				int j = i;
				while (j < 8 && groups[j] == 0) {
					j++;
				}
				// Ties keep the first run, and a lone zero group stays "0": 2001:db8:0:0:1:0:0:1
				// gives 2001:db8::1:0:0:1.
				if (j - i > runLength && j - i > 1) {
					runStart = i;
					runLength = j - i;
				}
				// Skips past the run; the loop's i++ then moves on to j.
				i = Math.max(i, j - 1);
			}
			for (int i = 0; i < 8; i++) {
				if (i == runStart) {
					text.append("::");
					i += runLength - 1;
					continue;
				}
				// No colon at the start or straight after "::".
				if (text.length() > 0 && text.charAt(text.length() - 1) != ':') {
					text.append(':');
				}
				text.append(Integer.toHexString(groups[i]));
			}
		}
		if (prefix < bytes.length * 8) {
			text.append('/').append(prefix);
		}
		return text.toString();
	}
}
