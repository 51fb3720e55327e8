package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * Checks one entered value.
 */
public interface ValueValidator {

	/** @return null when the value is fine, else the message for the user */
	String validate(String value);
}
