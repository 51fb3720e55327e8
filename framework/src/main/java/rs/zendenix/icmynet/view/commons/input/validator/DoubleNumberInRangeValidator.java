package rs.zendenix.icmynet.view.commons.input.validator;

/**
 * The same check as {@link DoubleInRangeValidator}, under the name the alarm settings use.
 */
public class DoubleNumberInRangeValidator extends DoubleInRangeValidator {

	public DoubleNumberInRangeValidator(double min, double max) {
		// The bounds and messages are those of DoubleInRangeValidator.
		super(min, max);
	}
}
