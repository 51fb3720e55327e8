package rs.zendenix.icmynet.media.shared;

/**
 * Defines statistical operations, for calculating from collected flow entries:
 * Minimum (1), Average (2), Maximum (4) or Total (8).
 */
public enum OperationType {
	
	/**
	 * The codes are powers of two, so several operations can be combined in one int mask, e.g.
	 * MINIMUM|MAXIMUM = 5.
	 */
	MINIMUM(1), AVERAGE(2), MAXIMUM(4), SUM(8);
	
	private final int code;
	
	OperationType(int code) {
		this.code = code;
	}
	
	public int code() {
		return code;
	}
	
	public static String label(OperationType op) {
		switch (op) {
			case MINIMUM:
				return "Min";
			case AVERAGE:
				return "Avg";
			case MAXIMUM:
				return "Max";
			case SUM:
				return "Total";
		}
		// Not reached for the enum values; a null op throws in the switch.
		return "";
	}
	
}
