package rs.zendenix.icmynet.model.filter.operation.comparison.net;

import java.util.HashMap;
import java.util.Map;

import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;

/**
 * A number field tested against one parameter that is either a number or the name of a group of
 * numbers set with {@link #setValueMappings} ("HTTP(S)" for ports 80 and 443): the field passes
 * when it equals the number or one of the group.
 */
public abstract class MappedNumberComparison extends Comparison {

	/**
	 * Per instance; PortIs and ProtocolIs each have one, so groups set there apply to every
	 * criterion; the same name replaces a group.
	 */
	private Map<String, Integer[]> mappings = new HashMap<String, Integer[]>();

	protected MappedNumberComparison(String tag) {
		super(tag);
	}

	public void setValueMappings(String name, Integer[] values) {
		mappings.put(name, values);
	}

	@Override
	public boolean execute(String subject, String... parameters) {
		long value;
		try {
			// Whole numbers only: "80.0" fails here though NumberComparison accepts it.
			value = Long.parseLong(subject.trim());
			// Looked up untrimmed, so a group name is tried before the parameter is read as a
			// number.
			Integer[] group = mappings.get(parameters[0]);
			if (group == null) {
				return value == Long.parseLong(parameters[0].trim());
			}
			for (Integer member : group) {
				// Null members are skipped.
				if (member != null && member.longValue() == value) {
					return true;
				}
			}
		} catch (NumberFormatException e) {
			// no number: no match
		}
		return false;
	}

	@Override
	public int getNumberOfRequiredParameters() {
		return 1;
	}
}
