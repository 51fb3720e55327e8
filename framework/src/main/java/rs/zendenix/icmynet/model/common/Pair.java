/*
 * Holds two values of independent types, set by the constructor and read through the getters.
 * There are no setters, and the no-argument constructor leaves both values null.
 */
package rs.zendenix.icmynet.model.common;

import java.io.Serializable;

/**
 * Two values travelling together.
 */
public class Pair<F, S> implements Serializable {

	private static final long serialVersionUID = 1L;

	private F firstValue;

	private S secondValue;

	public Pair() {
	}

	public Pair(F firstValue, S secondValue) {
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}

	public F getFirstValue() {
		return firstValue;
	}

	public S getSecondValue() {
		return secondValue;
	}
}
