/*
 * Refuses null and values made only of whitespace, such as "  ". Any value with another character
 * passes.
 */
package rs.zendenix.icmynet.view.commons.input.validator;

public class NotEmptyValidator implements ValueValidator {

	@Override
	public String validate(String value) {
		return value == null || value.trim().isEmpty() ? "A value is required" : null;
	}
}
