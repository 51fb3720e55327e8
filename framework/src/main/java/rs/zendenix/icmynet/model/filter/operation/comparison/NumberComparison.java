/*
 * Compares a numeric field with numeric parameters, using the instance's tag to choose the
 * operator. The seven instances are made once by registerAll. Values and parameters are trimmed
 * and parsed as doubles before the comparison.
 */
package rs.zendenix.icmynet.model.filter.operation.comparison;

/**
 * Numeric comparisons of a field with one parameter, or two for NUMBER_BETWEEN (bounds
 * included). Values are read as decimals ("250.0" works); a value or parameter that is no number
 * fails the comparison.
 */
public class NumberComparison extends Comparison {

	public static final String EQUALS = "NUMBER_EQUALS";
	public static final String NOT_EQUAL = "NUMBER_NOT_EQUAL";
	public static final String LESS_THAN = "NUMBER_LESS_THAN";
	public static final String LESS_THAN_OR_EQUAL = "NUMBER_LESS_THAN_OR_EQUAL";
	public static final String GREATER_THAN = "NUMBER_GREATER_THAN";
	public static final String GREATER_THAN_OR_EQUAL = "NUMBER_GREATER_THAN_OR_EQUAL";
	public static final String BETWEEN = "NUMBER_BETWEEN";

	private String displayName;

	private NumberComparison(String tag, String displayName) {
		super(tag);
		this.displayName = displayName;
	}

	static void registerAll() {
		new NumberComparison(EQUALS, "=");
		new NumberComparison(NOT_EQUAL, "!=");
		new NumberComparison(LESS_THAN, "<");
		new NumberComparison(LESS_THAN_OR_EQUAL, "<=");
		new NumberComparison(GREATER_THAN, ">");
		new NumberComparison(GREATER_THAN_OR_EQUAL, ">=");
		new NumberComparison(BETWEEN, "between");
	}

	@Override
	public boolean execute(String subject, String... parameters) {
		double value;
		double first;
		try {
			value = Double.parseDouble(subject.trim());
			first = Double.parseDouble(parameters[0].trim());
			// BETWEEN is decided inside the try, so a bad upper bound also fails the test instead
			// of throwing. For "1500" between "1000" and "2000", 1500 >= 1000 and 1500 <= 2000
			// give true.
			if (BETWEEN.equals(getTag())) {
				return value >= first && value <= Double.parseDouble(parameters[1].trim());
			}
		} catch (NumberFormatException e) {
			return false;
		}
		switch (getTag()) {
		case EQUALS:
			// Values are compared as doubles, so "80" equals "80.0".
			return value == first;
		case NOT_EQUAL:
			return value != first;
		case LESS_THAN:
			return value < first;
		case LESS_THAN_OR_EQUAL:
			return value <= first;
		case GREATER_THAN:
			return value > first;
		// The default branch is GREATER_THAN_OR_EQUAL, the only tag left.
		default:
			return value >= first;
		}
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public int getNumberOfRequiredParameters() {
		return BETWEEN.equals(getTag()) ? 2 : 1;
	}
}
