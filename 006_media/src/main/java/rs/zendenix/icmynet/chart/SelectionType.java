package rs.zendenix.icmynet.chart;

/** How the chart is clipped by dragging: X_ONLY = a time range, the full height. */
public enum SelectionType {
	/**
	 * The only value; Chart enables dragging for any non-null type.
	 */
	X_ONLY
}
