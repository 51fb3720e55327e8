package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * The value's length lies between the bounds (both included); no value has length 0.
 */
public class LengthValidator implements ValueValidator {

	private final int min;

	private final int max;

	public LengthValidator(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public String validate(String value) {
		// Characters are counted untrimmed, so spaces count. Null counts as 0 and is refused
		// whenever min is above 0.
		int length = value == null ? 0 : value.length();
		return length < min || length > max ? "Enter " + min + " to " + max + " characters" : null;
	}
}
