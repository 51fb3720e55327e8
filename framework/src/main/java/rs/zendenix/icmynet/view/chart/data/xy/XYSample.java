package rs.zendenix.icmynet.view.chart.data.xy;

import java.io.Serializable;
import java.util.Date;

/**
 * One point of an XY series: x is the start of the interval, dx its width in milliseconds, y the
 * value over it.
 */
public class XYSample implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date x;

	/**
	 * For example, a one-minute sample has a dx of 60000.
	 */
	private double dx;

	private double y;

	/**
	 * Needed for serialization only. It leaves the fields unset.
	 */
	protected XYSample() {
	}

	public XYSample(Date x, double dx, double y) {
		this.x = x;
		this.dx = dx;
		this.y = y;
	}

	public Date getX() {
		return x;
	}

	public double getDx() {
		return dx;
	}

	public double getY() {
		return y;
	}
}
