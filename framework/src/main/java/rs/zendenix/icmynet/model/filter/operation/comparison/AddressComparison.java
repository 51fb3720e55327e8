/*
 * Tests an address field against one address or subnet, or against two addresses for a range. It
 * parses the field value and the parameters with IPAddressFactory, then chooses the test by the
 * instance's tag. The four instances register themselves when registerAll runs.
 */
package rs.zendenix.icmynet.model.filter.operation.comparison;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;

/**
 * Comparisons of an address field: equal or not to the parameter, inside the parameter subnet
 * ("10.0.0.0/8"), or between two addresses (both included).
 */
public class AddressComparison extends Comparison {

	public static final String EQUALS = "ADDRESS_EQUALS";
	public static final String NOT_EQUAL = "ADDRESS_NOT_EQUAL";
	public static final String IN_SUBNET = "ADDRESS_IN_SUBNET";
	public static final String IN_RANGE = "ADDRESS_IN_RANGE";

	private String displayName;

	private AddressComparison(String tag, String displayName) {
		super(tag);
		this.displayName = displayName;
	}

	/**
	 * Each constructor call registers the new instance under its tag through Comparison's
	 * constructor.
	 */
	static void registerAll() {
		new AddressComparison(EQUALS, "=");
		new AddressComparison(NOT_EQUAL, "!=");
		new AddressComparison(IN_SUBNET, "in subnet");
		new AddressComparison(IN_RANGE, "in range");
	}

	@Override
	public boolean execute(String subject, String... parameters) {
		IPAddress address = IPAddressFactory.createAddress(subject);
		IPAddress first = IPAddressFactory.createAddress(parameters[0]);
		switch (getTag()) {
		case EQUALS:
			return address.equals(first);
		case NOT_EQUAL:
			return !address.equals(first);
		case IN_SUBNET:
			return first.contains(address);
		default:
			return address.compareTo(first) >= 0 && address.compareTo(IPAddressFactory.createAddress(parameters[1])) <= 0;
		}
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public int getNumberOfRequiredParameters() {
		return IN_RANGE.equals(getTag()) ? 2 : 1;
	}
}
