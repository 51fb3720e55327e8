package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.core.client.JavaScriptObject;

public class Line extends FabricObject {

	public Line(int x1, int y1, int x2, int y2) {
		super(createNativeObject(x1, y1, x2, y2));
		// Stroke set to black so the line is visible.
		setStrokeColor("black");
	}

	private static native JavaScriptObject createNativeObject(int x1, int y1,
			int x2, int y2)/*-{
		return new $wnd.fabric.Line([ x1, y1, x2, y2 ]);
	}-*/;

	/**
	 * 
	 * @return X of the first coordinate/point
	 */
	public native int getX1()/*-{
		return this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()().x1;
	}-*/;

	/**
	 * 
	 * @return X of the second coordinate/point
	 */
	public native int getX2()/*-{
		return this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()().x2;
	}-*/;

	/**
	 * 
	 * @return Y of the first coordinate/point
	 */
	public native int getY1()/*-{
		return this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()().y1;
	}-*/;

	/**
	 * 
	 * @return Y of the second coordinate/point
	 */
	public native int getY2()/*-{
		return this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()().y2;
	}-*/;
}
