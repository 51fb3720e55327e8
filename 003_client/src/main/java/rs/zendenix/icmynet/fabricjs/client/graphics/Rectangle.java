package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.core.client.JavaScriptObject;

public class Rectangle extends FabricObject {

	public Rectangle(double width, double height) {
		this(0, 0, width, height);
	}

	public Rectangle(double left, double top, double width, double height) {
		super(createNativeObject(left, top, width, height));

		// Left/top origin makes the given left and top the rectangle's corner.
		setOriginX(OriginX.LEFT);
		setOriginY(OriginY.TOP);
	}

	private static native JavaScriptObject createNativeObject(double left,
			double top, double width, double height)/*-{
		
		
		return new $wnd.fabric.Rect(
				{
					left : left,
					top : top,
					width : width,
					height : height,
					
				});
	}-*/;

	/**
	 * Sets particular shape's width
	 * 
	 * @param width
	 * @return this
	 */
	public native Rectangle setWidth(double width)/*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()().setWidth(width);
		
		return this;
	}-*/;

	/**
	 * Sets particular shape's height
	 * 
	 * @param height
	 * @return
	 */
	public native Rectangle setHeight(double height)/*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()().setHeight(height);
		return this;
	}-*/;

}
