package rs.zendenix.icmynet.chart;

/** What a click on a dataset hits: POINT_ONLY = the drawn line of a series. */
public enum ClickType {
	/**
	 * The only kind; a click counts only on the drawn path.
	 */
	POINT_ONLY
}
