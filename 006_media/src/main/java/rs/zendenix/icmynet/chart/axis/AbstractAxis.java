package rs.zendenix.icmynet.chart.axis;

import rs.zendenix.icmynet.media.client.view.common.util.IntPoint;

/**
 * An axis from its origin (pixels), length pixels to the right or up, showing the values min..max.
 */
public abstract class AbstractAxis {

	public enum AxisOrientation {
		HORIZONTAL_RIGHT, VERTICAL_UP
	}

	protected IntPoint origin;
	protected String name;
	protected int length;
	protected String unit;
	protected AxisOrientation orientation = AxisOrientation.HORIZONTAL_RIGHT;
	protected boolean includesZero;
	/**
	 * The 0..1 default keeps a fresh axis from dividing by zero.
	 */
	protected double min = 0;
	protected double max = 1;

	public AbstractAxis(IntPoint origin, String name, int length, String unit) {
		this.origin = origin;
		this.name = name;
		this.length = length;
		this.unit = unit;
	}

	public void setOrientation(AxisOrientation orientation) {
		this.orientation = orientation;
	}

	public void setIncludesZero(boolean includesZero) {
		this.includesZero = includesZero;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public IntPoint getOrigin() {
		return origin;
	}

	public String getName() {
		return name;
	}

	public int getLength() {
		return length;
	}

	/** @return the pixel of the value along this axis (x for a horizontal axis, y for a vertical one) */
	public int toPixel(double value) {
		// Equal min and max put every value at the origin. With min 0, max 10 and length 200,
		// value 5 lands 100 pixels from the origin.
		int p = max == min ? 0 : (int) Math.round((value - min) * length / (max - min));
		return orientation == AxisOrientation.HORIZONTAL_RIGHT ? origin.getX() + p : origin.getY() - p;
	}

	/** @return the value at the pixel along this axis */
	public double toValue(int pixel) {
		// A vertical axis grows upward, so its offset is the origin minus the pixel.
		int p = orientation == AxisOrientation.HORIZONTAL_RIGHT ? pixel - origin.getX() : origin.getY() - pixel;
		// Inverse of toPixel up to rounding. Length must not be zero.
		return min + (max - min) * p / length;
	}

	/** @return the values where ticks are drawn, within min..max */
	public abstract double[] getTicks();

	public abstract String format(double value);
}
