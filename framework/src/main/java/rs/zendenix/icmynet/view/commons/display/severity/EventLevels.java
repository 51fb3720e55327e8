package rs.zendenix.icmynet.view.commons.display.severity;

/**
 * Event levels (syslog severities), most severe first: the ordinal is the level (0 to 7).
 */
public enum EventLevels {
	EMERGENCY("#8b0000"), ALERT("#c0392b"), CRITICAL("#e74c3c"), ERROR("#e67e22"), WARNING("#f1c40f"), NOTICE("#3498db"),
	INFORMATIONAL("#2ecc71"), DEBUG("#95a5a6");

	private final String color;

	private EventLevels(String color) {
		this.color = color;
	}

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
		return l == null ? null : l.color;
	}

	private static EventLevels of(Integer level) {
		return level == null || level < 0 || level >= values().length ? null : values()[level];
	}
}
