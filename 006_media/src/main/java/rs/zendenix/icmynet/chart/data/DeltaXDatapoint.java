package rs.zendenix.icmynet.chart.data;

import java.util.Date;

/** A step segment: the value y held from x for deltaX milliseconds. */
public class DeltaXDatapoint {

	private Date x;
	private Number y;
	/**
	 * In milliseconds. The segment ends at x + deltaX.
	 */
	private long deltaX;

	public DeltaXDatapoint(Date x, Number y, long deltaX) {
		this.x = x;
		this.y = y;
		this.deltaX = deltaX;
	}

	public Date getX() {
		return x;
	}

	public Number getY() {
		return y;
	}

	public long getDeltaX() {
		return deltaX;
	}
}
