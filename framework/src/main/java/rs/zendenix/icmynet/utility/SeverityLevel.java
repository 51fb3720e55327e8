package rs.zendenix.icmynet.utility;

/**
 * Syslog severities, most severe first: the ordinal is the syslog level (0 to 7).
 */
public enum SeverityLevel {
	/**
	 * Keep this order: the ordinal is the syslog level, and EventStatistics indexes counts by it.
	 */
	EMERGENCY("#8b0000"), ALERT("#c0392b"), CRITICAL("#e74c3c"), ERROR("#e67e22"), WARNING("#f1c40f"), NOTICE("#3498db"),
	INFORMATIONAL("#2ecc71"), DEBUG("#95a5a6");

	private final String color;

	SeverityLevel(String color) {
		this.color = color;
	}

	/** @return the CSS colour the level is shown in */
	public String color() {
		return color;
	}
}
