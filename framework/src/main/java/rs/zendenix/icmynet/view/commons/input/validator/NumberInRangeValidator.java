package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * The value is a whole number between the bounds (both included).
 */
public class NumberInRangeValidator implements ValueValidator {

	private final int min;

	private final int max;

	public NumberInRangeValidator(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public String validate(String value) {
		try {
			// Trimmed. Decimals such as "1.5" and numbers beyond int range fail to parse and are
			// refused; the bounds are included.
			int number = Integer.parseInt(value == null ? "" : value.trim());
			if (number >= min && number <= max) {
				return null;
			}
		} catch (NumberFormatException e) {
			// no whole number: refused below
		}
		return "Enter a whole number from " + min + " to " + max;
	}
}
