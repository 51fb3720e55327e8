/*
 * Compares a text field exactly with one parameter; the two instances differ only by tag.
 */
package rs.zendenix.icmynet.model.filter.operation.comparison;

/**
 * A text field equal, or not, to the parameter (case sensitive).
 */
public class StringComparison extends Comparison {

	public static final String EQUALS = "STRING_EQUALS";
	public static final String NOT_EQUAL = "STRING_NOT_EQUAL";

	private StringComparison(String tag) {
		super(tag);
	}

	static void registerAll() {
		new StringComparison(EQUALS);
		new StringComparison(NOT_EQUAL);
	}

	@Override
	public boolean execute(String subject, String... parameters) {
		// The equality result is checked against whether the tag is EQUALS, which inverts it for
		// NOT_EQUAL. For example, "HTTP" against "http" with NOT_EQUAL gives false == false, which
		// is true.
		return subject.equals(parameters[0]) == EQUALS.equals(getTag());
	}

	@Override
	public String getDisplayName() {
		return EQUALS.equals(getTag()) ? "=" : "!=";
	}

	@Override
	public int getNumberOfRequiredParameters() {
		return 1;
	}
}
