package rs.zendenix.icmynet.model.filter;

/**
 * A value in a map of properties keyed by field name, as comparisons read it.
 */
public class Property {

	/**
	 * Comparisons test its toString; a null value fails every comparison.
	 */
	private Object value;

	public Property(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
