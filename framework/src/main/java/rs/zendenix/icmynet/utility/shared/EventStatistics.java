/*
 * Keeps one count per severity level in a long array indexed by the level's ordinal, sized from
 * the enum's values.
 */
package rs.zendenix.icmynet.utility.shared;

import java.io.Serializable;

import rs.zendenix.icmynet.utility.SeverityLevel;

/**
 * Numbers of events per severity level.
 */
public class EventStatistics implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A level whose count was never set reads 0.
	 */
	private long[] counts = new long[SeverityLevel.values().length];

	public long getCount(SeverityLevel level) {
		return counts[level.ordinal()];
	}

	public void setCount(SeverityLevel level, long count) {
		counts[level.ordinal()] = count;
	}
}
