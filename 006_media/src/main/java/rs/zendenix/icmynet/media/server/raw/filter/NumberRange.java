/*
 * Inclusive range in which a null bound is open; when both bounds are null, nothing is in range.
 */
package rs.zendenix.icmynet.media.server.raw.filter;

public class NumberRange {
	private Long lo;
	private Long hi;

	public NumberRange(Long lo, Long hi) {
		this.lo = lo;
		this.hi = hi;
	}

	public boolean inRange(Long x) {
		if (lo == null) {
			if (hi == null)
				return false;
			else
				return (x <= hi);
		} else {
			if (hi == null)
				return (x >= lo);
			else
				return (x >= lo) && (x <= hi);
		}
	}
}
