package rs.zendenix.icmynet.view.framework.client.state;

/**
 * A time window that ends now. The user's TIMEWINDOW property stores its ordinal, so the order
 * of the constants must not change.
 */
public enum Timewindow {
	/**
	 * 3600000 ms is one hour, and 86400000 ms is 24 hours.
	 */
	LAST_HOUR("Last hour", 3600000L),
	LAST_DAY("Last 24 hours", 86400000L),
	LAST_WEEK("Last 7 days", 7 * 86400000L),
	/**
	 * 30 * 86400000 is 2592000000, above the int maximum. The L suffix keeps the product in long
	 * range.
	 */
	LAST_MONTH("Last 30 days", 30 * 86400000L);

	private final String label;

	private final long length;

	private Timewindow(String label, long length) {
		this.label = label;
		this.length = length;
	}

	public String getLabel() {
		return label;
	}

	/** @return the window's length in milliseconds */
	public long getLength() {
		return length;
	}
}
