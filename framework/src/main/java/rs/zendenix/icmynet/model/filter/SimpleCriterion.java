/*
 * Holds one test of a filter rule and runs it: eval looks up the Comparison registered under op,
 * and that comparison asks the value provider for the field named fieldName on the object and
 * tests the value against fieldParam1 and, when set, fieldParam2. The four strings define the
 * criterion, both for equals and for the text toString shows.
 */
package rs.zendenix.icmynet.model.filter;

import rs.zendenix.icmynet.model.filter.adapter.AbstractValueProvider;
import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;

/**
 * One field tested by one operation (a {@link Comparison} tag such as "NUMBER_EQUALS") with one
 * or two parameters.
 */
public class SimpleCriterion extends Criterion implements Validateable {

	private static final long serialVersionUID = 1L;

	private String fieldName;

	private String op;

	private String fieldParam1;

	private String fieldParam2;

	/**
	 * Leaves every field null; until op is set to a registered tag, eval throws.
	 */
	public SimpleCriterion() {
	}

	public SimpleCriterion(String fieldName, String op, String fieldParam1) {
		this.fieldName = fieldName;
		this.op = op;
		this.fieldParam1 = fieldParam1;
	}

	/** An operation that is not registered raises IllegalStateException. */
	@Override
	public <T> boolean eval(T object, AbstractValueProvider<String, T> provider) {
		// The lookup happens on every evaluation, so a comparison registered after this criterion
		// was built is still found.
		Comparison comparison = Comparison.getComparison(op);
		if (comparison == null) {
			throw new IllegalStateException("Unknown filter operation " + op);
		}
		// Whether fieldParam2 is null decides how many parameters are passed, so a two-parameter
		// operation such as NUMBER_BETWEEN needs fieldParam2 set, because the comparison reads the
		// second parameter.
		if (fieldParam2 == null) {
			return comparison.execute(object, provider, fieldName, fieldParam1);
		}
		return comparison.execute(object, provider, fieldName, fieldParam1, fieldParam2);
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getFieldParam1() {
		return fieldParam1;
	}

	public void setFieldParam1(String fieldParam1) {
		this.fieldParam1 = fieldParam1;
	}

	public String getFieldParam2() {
		return fieldParam2;
	}

	public void setFieldParam2(String fieldParam2) {
		this.fieldParam2 = fieldParam2;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SimpleCriterion)) {
			return false;
		}
		SimpleCriterion other = (SimpleCriterion) obj;
		return same(fieldName, other.fieldName) && same(op, other.op) && same(fieldParam1, other.fieldParam1)
				&& same(fieldParam2, other.fieldParam2);
	}

	@Override
	public int hashCode() {
		// Only fieldName and op are hashed, so criteria that differ only in their parameters share
		// a hash; equal criteria still hash alike, since equals compares all four fields.
		return (fieldName == null ? 0 : fieldName.hashCode()) * 31 + (op == null ? 0 : op.hashCode());
	}

	/** For example: SRC_PORT = "80", or DST_PORT between "1000" "2000". */
	@Override
	public String toString() {
		// An op with no registered comparison is shown as its raw tag. For example, SRC_PORT with
		// NUMBER_EQUALS and "80" renders as SRC_PORT = "80".
		Comparison comparison = op == null ? null : Comparison.getComparison(op);
		StringBuilder text = new StringBuilder();
		text.append(fieldName).append(' ').append(comparison == null ? op : comparison.getDisplayName());
		if (fieldParam1 != null) {
			text.append(" \"").append(fieldParam1).append('"');
		}
		if (fieldParam2 != null) {
			text.append(" \"").append(fieldParam2).append('"');
		}
		return text.toString();
	}

	/**
	 * Null-safe equality: two nulls count as equal.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
