/*
 * Orders conversations by an IPAddress getter using IPAddress.compareTo; if either value is not an
 * IPAddress, including null, the pair counts as equal.
 */
package rs.zendenix.icmynet.media.server.raw.comparator;

import rs.zendenix.icmynet.common.address.IPAddress;

public class AddressComparator extends ConversationComparator {

	public AddressComparator(String field, int direction) {
		super(field, direction);
	}

	@Override
	protected int compareField(Object f1, Object f2) {
		if (f1 instanceof IPAddress && f2 instanceof IPAddress) {
			IPAddress i1 = (IPAddress) f1;
			IPAddress i2 = (IPAddress) f2;
			return i1.compareTo(i2);
		}
		return 0;
	}

}
