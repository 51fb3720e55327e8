package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * The value is none of the given ones, compared with or without case.
 */
public class NotAllowedValuesValidator implements ValueValidator {

	private final boolean caseSensitive;

	private final String[] values;

	public NotAllowedValuesValidator(boolean caseSensitive, String[] values) {
		this.caseSensitive = caseSensitive;
		this.values = values;
	}

	@Override
	public String validate(String value) {
		for (String notAllowed : values) {
			// Compared untrimmed, so " admin" passes when "admin" is not allowed. Null is never
			// refused.
			if (value != null && (caseSensitive ? value.equals(notAllowed) : value.equalsIgnoreCase(notAllowed))) {
				return "\"" + value + "\" is not allowed";
			}
		}
		return null;
	}
}
