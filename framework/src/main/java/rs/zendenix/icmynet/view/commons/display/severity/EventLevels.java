package rs.zendenix.icmynet.view.commons.display.severity;

import rs.zendenix.icmynet.utility.SeverityLevel;

/**
 * Event levels (syslog severities), most severe first: the ordinal is the level (0 to 7). Their
 * colours are those of the same {@link SeverityLevel}.
 */
public enum EventLevels {
	/**
	 * Declaration order is the level number; reordering changes every level and colour.
	 */
	EMERGENCY, ALERT, CRITICAL, ERROR, WARNING, NOTICE, INFORMATIONAL, DEBUG;

	public int level() {
		return ordinal();
	}

	/** @return the level's name, or null for no level */
	public static String getNameFor(Integer level) {
		EventLevels l = of(level);
		return l == null ? null : l.name();
	}

	/** @return the CSS colour of the level, or null for no level */
	public static String getColorFor(Integer level) {
		EventLevels l = of(level);
		// SeverityLevel needs at least eight constants, in the same order.
		return l == null ? null : SeverityLevel.values()[l.ordinal()].color();
	}

	private static EventLevels of(Integer level) {
		// Level 8 or -1 gives null, as no level does.
		return level == null || level < 0 || level >= values().length ? null : values()[level];
	}
}
