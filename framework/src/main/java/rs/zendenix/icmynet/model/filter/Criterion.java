package rs.zendenix.icmynet.model.filter;

import java.io.Serializable;

import rs.zendenix.icmynet.model.filter.adapter.AbstractValueProvider;

/**
 * A condition on the fields of an object: a {@link SimpleCriterion} on one field, or a
 * {@link CompositeCriterion} joining others. Plain and GWT-translatable; stored as text with
 * {@link CriterionCodec}. toString gives the expression shown to the user, values in quotes.
 */
public abstract class Criterion implements Serializable {

	/**
	 * CriterionCodec writes anything that is not a CompositeCriterion as a SimpleCriterion, so a
	 * new subclass needs its own case there.
	 */
	private static final long serialVersionUID = 1L;

	/** @return whether the object, its fields read through the provider, meets this criterion */
	public abstract <T> boolean eval(T object, AbstractValueProvider<String, T> provider);
}
