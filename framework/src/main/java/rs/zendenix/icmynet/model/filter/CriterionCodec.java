/*
 * Writes criteria to their stored text form and parses it back by recursive descent over a cursor
 * held in position. decode rejects any text left over after one complete criterion, and every
 * syntax error becomes an IllegalArgumentException that reports the position. A simple criterion
 * always has exactly four values, while a composite may have none. Quotes and backslashes inside
 * values are escaped with a backslash.
 */
package rs.zendenix.icmynet.model.filter;

/**
 * The text form in which criteria are stored: a composite is its operator with its sub-criteria
 * in brackets, a simple criterion its four values in square brackets, each quoted (backslash
 * escapes) or null. For example: AND(["SRC_PORT","NUMBER_EQUALS","80",null],OR()).
 * GWT-translatable.
 */
public final class CriterionCodec {

	private final String text;

	private int position;

	private CriterionCodec(String text) {
		this.text = text;
	}

	/** @return the text form, null for no criterion */
	public static String encode(Criterion criterion) {
		if (criterion == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		write(criterion, out);
		return out.toString();
	}

	/** @return the criterion of a text made by {@link #encode}, null for null */
	public static Criterion decode(String text) {
		if (text == null) {
			return null;
		}
		CriterionCodec reader = new CriterionCodec(text);
		Criterion criterion = reader.criterion();
		// Trailing text such as a second criterion after the first is rejected instead of ignored.
		if (reader.position != text.length()) {
			throw reader.error();
		}
		return criterion;
	}

	private static void write(Criterion criterion, StringBuilder out) {
		if (criterion instanceof CompositeCriterion) {
			CompositeCriterion composite = (CompositeCriterion) criterion;
			out.append(composite.getOp().name()).append('(');
			for (int i = 0; i < composite.getCriterions().size(); i++) {
				out.append(i == 0 ? "" : ",");
				write(composite.getCriterions().get(i), out);
			}
			out.append(')');
		} else {
			SimpleCriterion simple = (SimpleCriterion) criterion;
			out.append('[');
			String[] values = { simple.getFieldName(), simple.getOp(), simple.getFieldParam1(), simple.getFieldParam2() };
			for (int i = 0; i < values.length; i++) {
				out.append(i == 0 ? "" : ",");
				if (values[i] == null) {
					out.append("null");
				} else {
					// Backslashes are doubled before quotes are escaped; in the other order, the
					// backslash added before a quote would be doubled too. For example, a"b is
					// written as "a\"b".
					out.append('"').append(values[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
				}
			}
			out.append(']');
		}
	}

	private Criterion criterion() {
		if (peek() == '[') {
			position++;
			String[] values = new String[4];
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					expect(',');
				}
				values[i] = value();
			}
			expect(']');
			// The fourth value has no constructor argument, so it is set afterwards.
			SimpleCriterion simple = new SimpleCriterion(values[0], values[1], values[2]);
			simple.setFieldParam2(values[3]);
			return simple;
		}
		// The operator name is all the text up to the next '('. valueOf is case-sensitive, so
		// "and(" fails.
		int open = text.indexOf('(', position);
		if (open < 0) {
			throw error();
		}
		CompositeCriterion composite = new CompositeCriterion();
		try {
			composite.setOp(CompositeCriterion.Operator.valueOf(text.substring(position, open)));
		} catch (IllegalArgumentException e) {
			throw error();
		}
		position = open + 1;
		// Empty brackets such as OR() give a composite with no sub-criteria.
		if (peek() != ')') {
			composite.addCriterion(criterion());
			while (peek() == ',') {
				position++;
				composite.addCriterion(criterion());
			}
		}
		expect(')');
		return composite;
	}

	/** A quoted value or null. */
	private String value() {
		// An unquoted null means a null value, while a quoted "null" is the four-letter string.
		if (text.startsWith("null", position)) {
			position += 4;
			return null;
		}
		expect('"');
		StringBuilder out = new StringBuilder();
		while (peek() != '"') {
			// A backslash is skipped, and the character after it is taken literally. So \" adds a
			// quote without ending the value, and \\ adds one backslash.
			if (peek() == '\\') {
				position++;
			}
			out.append(peek());
			position++;
		}
		// Steps past the closing quote.
		position++;
		return out.toString();
	}

	private char peek() {
		// Reading past the end throws here, so an unclosed quote or bracket becomes an
		// IllegalArgumentException instead of an index error.
		if (position >= text.length()) {
			throw error();
		}
		return text.charAt(position);
	}

	private void expect(char c) {
		if (peek() != c) {
			throw error();
		}
		position++;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("Invalid criterion text at " + position + ": " + text);
	}
}
