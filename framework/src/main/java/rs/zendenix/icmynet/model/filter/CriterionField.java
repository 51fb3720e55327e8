package rs.zendenix.icmynet.model.filter;

/**
 * A {@link Field} with the comparisons (their tags, see
 * {@link rs.zendenix.icmynet.model.filter.operation.comparison.Comparison}) offered for it.
 */
public class CriterionField extends Field {

	private String[] operations;

	public CriterionField(String identifier, String displayName, String[] operations) {
		super(identifier, displayName);
		// The array is kept as given; FilterConfig hands one array to several fields.
		this.operations = operations;
	}

	public String[] getOperations() {
		return operations;
	}
}
