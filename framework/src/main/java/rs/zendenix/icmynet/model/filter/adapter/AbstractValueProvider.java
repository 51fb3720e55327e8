package rs.zendenix.icmynet.model.filter.adapter;

/**
 * Answers the value of a named field of an object (a flow, a conversation, ...) for the
 * criteria that are evaluated against it.
 */
public abstract class AbstractValueProvider<K, T> {

	/** @return the value of the field, or null when the object has none */
	public abstract Object getValue(T resource, K key);
}
