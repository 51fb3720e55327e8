package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * The value is a port number, 0 to 65535.
 */
public class PortValidator extends NumberInRangeValidator {

	public PortValidator() {
		// 0 and 65535 are the lowest and highest values a 16-bit port number holds.
		super(0, 65535);
	}
}
