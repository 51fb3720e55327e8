/*
 * Filter that accepts a conversation when its IPAddress field fits into the address that
 * IPAddressFactory parsed from the condition.
 */
package rs.zendenix.icmynet.media.server.raw.filter;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;

public class AddressFilter extends ConversationFilter {

	private IPAddress address;

	protected AddressFilter(String condition, String field) {
		super(condition, field);
	}

	@Override
	protected String construct(String condition) {
		// A parse failure leaves address null and returns an error text, so this filter then
		// rejects every conversation.
		try {
			address = IPAddressFactory.createAddress(condition);
		} catch (IllegalArgumentException e) {
			address = null;
			return "Invalid IP address format " + condition;
		}
		return null;
	}

	@Override
	protected boolean acceptable(Object value) {
		if (address != null)
			return ((IPAddress) value).fitsInto(address);
		else
			return false;
	}

}
