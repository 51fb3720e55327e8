package rs.zendenix.icmynet.view.commons.input.validator;

import rs.zendenix.icmynet.common.address.IPAddressFactory;

/**
 * The value is an IPv4 or IPv6 address, or a subnet in CIDR form (10.0.0.0/8).
 */
public class IPAddressValidator implements ValueValidator {

	@Override
	public String validate(String value) {
		try {
			// Trimmed before parsing; the message quotes the value as entered, spaces included.
			IPAddressFactory.createAddress(value == null ? null : value.trim());
			return null;
		} catch (IllegalArgumentException e) {
			return "\"" + value + "\" is no IP address";
		}
	}
}
