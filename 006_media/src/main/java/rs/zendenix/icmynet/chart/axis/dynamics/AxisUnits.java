package rs.zendenix.icmynet.chart.axis.dynamics;

/** The unit prefix of the values on a decimal axis: micro, milli or none. */
public enum AxisUnits {
	/**
	 * Listed from the smallest prefix to none.
	 */
	MICRO, MILI, PLAIN
}
