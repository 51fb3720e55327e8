package rs.zendenix.icmynet.model.filter.operation.comparison;

import java.util.HashMap;
import java.util.Map;

import rs.zendenix.icmynet.model.filter.Property;
import rs.zendenix.icmynet.model.filter.adapter.AbstractValueProvider;
import rs.zendenix.icmynet.model.filter.operation.comparison.net.PortIs;
import rs.zendenix.icmynet.model.filter.operation.comparison.net.ProtocolIs;

/**
 * An operation of a {@link rs.zendenix.icmynet.model.filter.SimpleCriterion}: tests a field's
 * value against the criterion's parameters. Criteria name their operation by its tag; every
 * comparison registers itself under its tag when it is made, so a module adds operations (as the
 * media module's address comparisons) by making one instance of each. The number, address and
 * string comparisons and {@link PortIs}/{@link ProtocolIs} are always registered.
 */
public abstract class Comparison {

	/**
	 * Null until the first lookup or registration builds it.
	 */
	private static Map<String, Comparison> registry;

	private String tag;

	protected Comparison(String tag) {
		this.tag = tag;
		register(this);
	}

	private static synchronized void register(Comparison comparison) {
		// A later comparison with the same tag replaces the earlier one.
		registry().put(comparison.tag, comparison);
	}

	/** @return the comparison registered under the tag, or null */
	public static synchronized Comparison getComparison(String tag) {
		return registry().get(tag);
	}

	/** Callers hold the class lock (the collector and the command service run in threads). */
	private static Map<String, Comparison> registry() {
		// Assigned before the registerAll calls because each comparison they build calls register,
		// which comes back here; the lock is reentrant.
		if (registry == null) {
			registry = new HashMap<String, Comparison>();
			NumberComparison.registerAll();
			AddressComparison.registerAll();
			StringComparison.registerAll();
			PortIs.get();
			ProtocolIs.get();
		}
		return registry;
	}

	public String getTag() {
		return tag;
	}

	/** @return whether the field's value, as text, passes this comparison with the parameters */
	public abstract boolean execute(String subject, String... parameters);

	/** Tests the named property of the map; a missing or null one fails. */
	public boolean execute(Map<String, Property> filter, String field_name, String... parameters) {
		Property property = filter.get(field_name);
		// The value's toString is what is tested.
		return property != null && property.getValue() != null && execute(property.getValue().toString(), parameters);
	}

	/** Tests the field of the object as the provider answers it; a null value fails. */
	public <K, T> boolean execute(T object, AbstractValueProvider<K, T> provider, K field_name, String... parameters) {
		Object value = provider.getValue(object, field_name);
		// A key the provider does not answer yields null and fails.
		return value != null && execute(value.toString(), parameters);
	}

	public abstract String getDisplayName();

	public abstract int getNumberOfRequiredParameters();
}
