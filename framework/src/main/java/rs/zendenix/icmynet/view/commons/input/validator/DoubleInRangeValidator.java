package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * The value is a number, decimals allowed, between the bounds (both included).
 */
public class DoubleInRangeValidator implements ValueValidator {

	private final double min;

	private final double max;

	public DoubleInRangeValidator(double min, double max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public String validate(String value) {
		try {
			// The value is trimmed. "NaN" parses but fails both comparisons, so it is refused.
			// With bounds 0 and 100, "100" passes.
			double number = Double.parseDouble(value == null ? "" : value.trim());
			if (number >= min && number <= max) {
				return null;
			}
		} catch (NumberFormatException e) {
			// no number: refused below
		}
		return "Enter a number from " + min + " to " + max;
	}
}
