/*
 * Implements the point operations for Double coordinates by unboxing, computing and reboxing each
 * coordinate, and converts to and from IntPoint.
 */
package rs.zendenix.icmynet.media.client.view.common.util;

public class DoublePoint extends AbstractPoint<Double> {

	public DoublePoint() {
		this.x = 0d;
		this.y = 0d;
	}

	public DoublePoint(Double x, Double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Widens both coordinates exactly; a null coordinate in the source throws
	 * NullPointerException.
	 */
	public DoublePoint(IntPoint point) {
		this.x = point.x.doubleValue();
		this.y = point.y.doubleValue();
	}

	public DoublePoint addAndCopy(AbstractPoint<Double> point) {
		return new DoublePoint(this.x + point.getX(), this.y + point.getY());
	}

	public DoublePoint add(AbstractPoint<Double> point) {
		this.x = this.x + point.getX();
		this.y = this.y + point.getY();
		return this;
	}	

	public DoublePoint addAndCopy(Double x, Double y) {
		return new DoublePoint(this.x + x, this.y + y);
	}

	public DoublePoint add(Double x, Double y) {
		this.x = this.x + x;
		this.y = this.y + y;
		return this;
	}	

	public DoublePoint subtractAndCopy(AbstractPoint<Double> point) {
		return new DoublePoint(this.x - point.getX(), this.y - point.getY());
	}

	public DoublePoint subtract(AbstractPoint<Double> point) {
		this.x = this.x - point.getX();
		this.y = this.y - point.getY();
		return this;
	}	

	public DoublePoint subtractAndCopy(Double x, Double y) {
		return new DoublePoint(this.x - x, this.y - y);
	}

	public DoublePoint subtract(Double x, Double y) {
		this.x = this.x - x;
		this.y = this.y - y;
		return this;
	}	

	public DoublePoint multiplyAndCopy(double factor) {
		return new DoublePoint(this.x * factor, this.y * factor);
	}

	/**
	 * Arithmetic unboxes x and y, so a point built with a null coordinate throws
	 * NullPointerException here and in the other operations.
	 */
	public DoublePoint multiply(double factor) {
		this.x = this.x * factor;
		this.y = this.y * factor;
		return this;
	}	

	public DoublePoint absAndCopy() {
		return new DoublePoint(Math.abs(this.x), Math.abs(this.y));
	}

	public DoublePoint abs() {
		this.x = Math.abs(this.x);
		this.y = Math.abs(this.y);
		return this;
	}	

	public void set(AbstractPoint<Double> point) {
		this.x = point.getX();
		this.y = point.getY();
	}

	public void set(Double x, Double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Rounds each coordinate to the nearest integer, with halves going up: (2.5, -2.5) becomes (3,
	 * -2). The IntPoint(DoublePoint) constructor truncates instead. Values outside the int range
	 * change when the long from Math.round is cast to int.
	 */
	public IntPoint intValue() {
		return new IntPoint((int)Math.round(this.x), (int)Math.round(this.y));
	}

	public DoublePoint copy() {
		return new DoublePoint(this.x, this.y);
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(x).append(",").append(y).append("]");
		return sb.toString();
	}
}
