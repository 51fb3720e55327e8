/*
 * A mutable two-coordinate point over a numeric type T with paired operations. The plain forms
 * (add, subtract, multiply, abs) change this point and return it for chaining, while the AndCopy
 * forms leave it unchanged and return a new point.
 */
package rs.zendenix.icmynet.media.client.view.common.util;

public abstract class AbstractPoint<T> {

	/**
	 * Subclasses read x and y directly, without the getters.
	 */
	protected T x, y; // public field access allowed within package.
	
	public abstract AbstractPoint<T> addAndCopy(AbstractPoint<T> point);
	public abstract AbstractPoint<T> add(AbstractPoint<T> point);	
	public abstract AbstractPoint<T> addAndCopy(T x, T y);
	public abstract AbstractPoint<T> add(T x, T y);
	public abstract AbstractPoint<T> subtractAndCopy(AbstractPoint<T> point);
	public abstract AbstractPoint<T> subtract(AbstractPoint<T> point);	
	public abstract AbstractPoint<T> subtractAndCopy(T x, T y);
	public abstract AbstractPoint<T> subtract(T x, T y);	
	public abstract AbstractPoint<T> multiplyAndCopy(double factor);
	public abstract AbstractPoint<T> multiply(double factor);
	public abstract AbstractPoint<T> absAndCopy();
	public abstract AbstractPoint<T> abs();
	public abstract void set(AbstractPoint<T> point);
	public abstract void set(T x, T y);
	public abstract AbstractPoint<T> copy();

	public T getX() {
		return this.x;
	}

	public void setX(T x) {
		this.x = x;
	}

	public T getY() {
		return this.y;
	}

	public void setY(T y) {
		this.y = y;
	}
}
