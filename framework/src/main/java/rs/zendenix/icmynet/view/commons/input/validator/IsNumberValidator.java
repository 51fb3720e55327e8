package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * The value is a number, decimals allowed (a jitter of 1.5 ms).
 */
public class IsNumberValidator implements ValueValidator {

	@Override
	public String validate(String value) {
		try {
			// Trimmed; parseDouble also accepts "NaN", "Infinity" and "1e3".
			Double.parseDouble(value == null ? "" : value.trim());
			return null;
		} catch (NumberFormatException e) {
			return "\"" + value + "\" is no number";
		}
	}
}
