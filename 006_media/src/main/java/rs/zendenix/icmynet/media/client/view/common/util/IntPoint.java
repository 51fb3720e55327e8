/*
 * Implements the point operations for Integer coordinates. Addition and subtraction use int
 * arithmetic, while multiplication goes through double and is truncated back to int.
 */
package rs.zendenix.icmynet.media.client.view.common.util;

public class IntPoint extends AbstractPoint<Integer> {

	public IntPoint() {
		this.x = 0;
		this.y = 0;
	}

	public IntPoint(Integer x, Integer y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Truncates each coordinate toward zero: (2.7, -2.7) becomes (2, -2). DoublePoint.intValue
	 * rounds instead.
	 */
	public IntPoint(DoublePoint point) {
		this.x = point.x.intValue();
		this.y = point.y.intValue();
	}

	public IntPoint addAndCopy(AbstractPoint<Integer> point) {
		return new IntPoint(this.x + point.getX(), this.y + point.getY());
	}

	public IntPoint add(AbstractPoint<Integer> point) {
		this.x = this.x + point.getX();
		this.y = this.y + point.getY();
		return this;
	}	

	/**
	 * Sums use int arithmetic, so results past Integer.MAX_VALUE wrap around.
	 */
	public IntPoint addAndCopy(Integer x, Integer y) {
		return new IntPoint(this.x + x, this.y + y);
	}

	public IntPoint add(Integer x, Integer y) {
		this.x = this.x + x;
		this.y = this.y + y;
		return this;
	}	

	public IntPoint subtractAndCopy(AbstractPoint<Integer> point) {
		return new IntPoint(this.x - point.getX(), this.y - point.getY());
	}

	public IntPoint subtract(AbstractPoint<Integer> point) {
		this.x = this.x - point.getX();
		this.y = this.y - point.getY();
		return this;
	}	

	public IntPoint subtractAndCopy(Integer x, Integer y) {
		return new IntPoint(this.x - x, this.y - y);
	}

	public IntPoint subtract(Integer x, Integer y) {
		this.x = this.x - x;
		this.y = this.y - y;
		return this;
	}	

	/**
	 * The product is computed in double and cast back, so fractions are dropped toward zero: (3,
	 * -3) times 0.5 gives (1, -1).
	 */
	public IntPoint multiplyAndCopy(double factor) {
		return new IntPoint((int)(this.x * factor), (int)(this.y * factor));
	}

	public IntPoint multiply(double factor) {
		this.x = (int)(this.x * factor);
		this.y = (int)(this.y * factor);
		return this;
	}	

	public IntPoint absAndCopy() {
		return new IntPoint(Math.abs(this.x), Math.abs(this.y));
	}

	public IntPoint abs() {
		this.x = Math.abs(this.x);
		this.y = Math.abs(this.y);
		return this;
	}	

	public void set(AbstractPoint<Integer> point) {
		this.x = point.getX();
		this.y = point.getY();
	}

	public void set(Integer x, Integer y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Exact conversion, since every int fits in a double.
	 */
	public DoublePoint doubleValue() {
		return new DoublePoint(this.x.doubleValue(), this.y.doubleValue());
	}

	public IntPoint copy() {
		return new IntPoint(this.x, this.y);
	}

	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(x).append(",").append(y).append("]");
		return sb.toString();
	}

}
