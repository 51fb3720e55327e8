package rs.zendenix.icmynet.filter.client.util;

import java.util.Map;

import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;

/**
 * The expression of a criterion as its toString gives it, with the fields shown by their display
 * names: Source port = "80" AND (Protocol = "6" OR Protocol = "17").
 */
public class CriterionPresenter {

	/** @return the expression, null for no criterion; a field without a display name shows its identifier */
	public static String getDisplayName(Map<String, String> displayNames, Criterion criterion) {
		if (criterion == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		append(displayNames, criterion, text);
		return text.toString();
	}

	private static void append(Map<String, String> displayNames, Criterion criterion, StringBuilder text) {
		if (criterion instanceof CompositeCriterion) {
			CompositeCriterion composite = (CompositeCriterion) criterion;
			boolean first = true;
			for (Criterion child : composite.getCriterions()) {
				if (!first) {
					// The composite's operator goes only between children, so a composite of one
					// child shows no operator.
					text.append(' ').append(composite.getOp().name()).append(' ');
				}
				first = false;
				// Only composites of two or more children get parentheses. A one-child composite
				// reads the same as its child, e.g. Protocol = "6".
				boolean nested = child instanceof CompositeCriterion && ((CompositeCriterion) child).getCriterions().size() > 1;
				text.append(nested ? "(" : "");
				append(displayNames, child, text);
				text.append(nested ? ")" : "");
			}
			return;
		}
		SimpleCriterion simple = (SimpleCriterion) criterion;
		String name = displayNames.get(simple.getFieldName());
		// An operator with no known Comparison is shown as stored.
		Comparison comparison = simple.getOp() == null ? null : Comparison.getComparison(simple.getOp());
		text.append(name == null ? simple.getFieldName() : name).append(' ')
				.append(comparison == null ? simple.getOp() : comparison.getDisplayName());
		// Each parameter that is set is appended in quotes. An unset one adds nothing, so a
		// condition may show zero, one or two values.
		if (simple.getFieldParam1() != null) {
			text.append(" \"").append(simple.getFieldParam1()).append('"');
		}
		if (simple.getFieldParam2() != null) {
			text.append(" \"").append(simple.getFieldParam2()).append('"');
		}
	}
}
