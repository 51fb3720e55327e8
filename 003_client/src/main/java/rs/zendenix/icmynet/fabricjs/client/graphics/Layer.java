package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.CanvasElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.fabricjs.client.events.FabricEventType;
import rs.zendenix.icmynet.fabricjs.client.events.FabricHandler;
import rs.zendenix.icmynet.fabricjs.client.resources.FabricBundle;

/**
 * One fabric.js canvas on its own canvas element. Until init() creates the native canvas,
 * getNativeObject() returns null and the native-backed methods fail.
 */
public class Layer {

	/**
	 * Shared counter giving each element a unique id, which fabric.js uses to find it.
	 */
	private static int autoId = 0;

	private CanvasElement element;
	private JavaScriptObject nativeObject;
	private List<FabricObject> objects;
	private int left;
	private int top;
	private int width;
	private int height;
	private String styleName;
	private int zIndex;

	public Layer(int width, int height, int zIndex) {
		this(0, 0, width, height, null, zIndex);

	}

	public Layer(int left, int top, int width, int height, String styleName,
			int zIndex) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.styleName = styleName;
		this.zIndex = zIndex;

		element = Document.get().createCanvasElement();
		// Ids start at fabricLayer-1 and are never reused within a page.
		element.setId("fabricLayer-" + (++autoId));

		objects = new ArrayList<FabricObject>();
		
		getElement().addClassName(FabricBundle.instance.css().layer());
	}

	private static native JavaScriptObject createNativeObject(String element,
			int left, int top, int width, int height, String style)/*-{
		var fabricJS = new $wnd.fabric.Canvas(element, {
			selection : false,
			left : left,
			top : top,
			width : width,
			height : height
		});
		
		if (style) {
			var domElement = fabricJS.getElement();
			domElement.style.cssText += style;
		}
		return fabricJS;
	}-*/;

	/**
	 * Adds an fabricJS event listener to an layer in the current canvas
	 * 
	 * @param type
	 *            The event type
	 * @param handler
	 *            The event handler
	 * @return this
	 */
	public native Layer on(FabricEventType type, FabricHandler handler)/*-{
		var tag = type.@rs.zendenix.icmynet.fabricjs.client.events.FabricEventType::getTag()();
		var callback = function(e) {
			handler
					.@rs.zendenix.icmynet.fabricjs.client.events.FabricHandler::handle(Lrs/zendenix/icmynet/fabricjs/client/events/FabricEvent;)(@rs.zendenix.icmynet.fabricjs.client.events.FabricEvent::new(Lrs/zendenix/icmynet/fabricjs/client/graphics/FabricObject;Lrs/zendenix/icmynet/fabricjs/client/events/FabricEventType;Lcom/google/gwt/core/client/JavaScriptObject;)(null, type, e));
		};
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::getNativeObject()().on(tag, callback);
		return this;
	}-*/;

	/**
	 * 
	 * @return a canvas element
	 */
	public CanvasElement getElement() {
		return element;
	}

	/**
	 * 
	 * @return parent dom element; null if detached
	 */
	public Element getParentElement() {
		return element.getParentElement();
	}

	/**
	 * Position of the layer in x axis
	 * 
	 * @return return position in x axis
	 */
	public int getLeft() {
		return left;
	}

	/**
	 * Sets position in x axis of the layer
	 * 
	 * @param left
	 *            new position in x axis
	 * @return this
	 */
	public Layer setLeft(int left) {
		// Before init the call is ignored and the stored left does not change either. The style
		// goes on the fabric.js container, which is the parent after init.
		if (nativeObject != null) {
			Style style = getParentElement().getStyle();
			this.left = left;
			style.setLeft(left, Style.Unit.PX);
		}
		return this;
	}

	/**
	 * Position of the layer in y axis
	 * 
	 * @return return position in y axis
	 */
	public int getTop() {
		return top;
	}

	/**
	 * Sets position in y axis of the layer
	 * 
	 * @param top
	 *            new position in y axis
	 * @return this
	 */
	public Layer setTop(int top) {
		if (nativeObject != null) {
			Style style = getParentElement().getStyle();
			this.top = top;
			style.setTop(top, Style.Unit.PX);
		}
		return this;
	}

	/**
	 * Sets layer visibility(display property -> inline style)
	 * 
	 * @param visible
	 *            true - show element, false-hide element
	 * @return this
	 */
	public Layer setVisible(boolean visible) {
		// Hides the container once fabric.js has wrapped the element; before that, only the bare
		// canvas element.
		Style s = (nativeObject != null) ? getParentElement().getStyle()
				: getElement().getStyle();
		if (visible) {
			s.clearDisplay();
		} else {
			s.setDisplay(Style.Display.NONE);
		}
		return this;
	}

	/**
	 * Add FabricObject to this layer.
	 * 
	 * @param object
	 * @return this
	 */
	public Layer add(FabricObject object) {
		// The Java list keeps the objects so renderAll can find Path instances.
		objects.add(object);
		addToLayer(object);
		return this;
	}

	/**
	 * Removes the specified FabricObject from a layer.
	 * 
	 * @param object
	 * @return this
	 */
	public Layer remove(FabricObject object) {
		objects.remove(object);
		removeFromLayer(object);
		return this;
	}

	/**
	 * Remove an object from this layer.
	 * 
	 * @param index
	 * @return this
	 */
	public Layer remove(int index) {
		// Throws IndexOutOfBoundsException for a bad index.
		return remove(objects.get(index));
	}

	/**
	 * Removes all FabricObjects on this layer.
	 * 
	 * @return this
	 */
	public native Layer clear()/*-{
		var elem = this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::getNativeObject()();
		elem.discardActiveGroup();
		elem.set({
			height : elem.height,
			width : elem.width
		});
		elem.clear();
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::objects.@java.util.List::clear()();
		return this;
	}-*/;

	public JavaScriptObject getNativeObject() {
		return nativeObject;
	}

	/**
	 * Calls fabric.js native renderAll method and renders all paths actually.
	 * 
	 * @return this
	 */
	public Layer renderAll() {
		// Paths need a render pass of their own after the native pass to refresh their
		// coordinates.
		nativeRenderAll();
		for (FabricObject object : objects) {
			if (object instanceof Path) {
				((Path) object).render();
			}
		}
		return this;
	}

	/**
	 * Call fabric.js native renderAll method. It does not render path objects!
	 */
	public native Layer nativeRenderAll()/*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::getNativeObject()().renderAll();
		return this;
	}-*/;

	/**
	 * 
	 * @return the width of the layer
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Sets particular layer width
	 * 
	 * @param width
	 * @return this
	 */
	public native Layer setWidth(int width)/*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::width = width;
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::getNativeObject()().setWidth(width);
		return this;
	}-*/;

	/**
	 * 
	 * @return the height of the layer
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Sets particular layer height
	 * 
	 * @param height
	 * @return this
	 */
	public native Layer setHeight(int height)/*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::height = height;
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::getNativeObject()().setHeight(height);
		return this;
	}-*/;

	/**
	 * Sets particular layer height and width
	 * 
	 * @param width
	 * @param height
	 * @return this
	 */
	public Layer setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
		return this;
	}

	/**
	 * Sets z-index of particular layer
	 * 
	 * @param zIndex
	 * @return this
	 */
	public Layer setZIndex(int zIndex) {
		// Only the DOM style changes; the stored zIndex field keeps its first value.
		if (nativeObject != null) {
			Style style = getParentElement().getStyle();
			style.setZIndex(zIndex);
		}
		return this;
	}

	private native Layer addToLayer(FabricObject object)/*-{
		if (object) {
			this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::getNativeObject()().add(object.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()());
		}
		return this;
	}-*/;

	private native Layer removeFromLayer(FabricObject object)/*-{
		if (object) {
			this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::getNativeObject()().remove(object.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()());
		}
		return this;
	}-*/;

	/**
	 * Recalculates offsets of particular layer
	 * 
	 * @return this
	 */
	public native Layer calcOffset()/*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::getNativeObject()().calcOffset();
		return this;
	}-*/;

	/**
	 * Idempotent: only the first call builds the native canvas. The element must already be
	 * attached, because the container's style is set right after.
	 */
	public Layer init() {
		if (nativeObject == null) {
			nativeObject = createNativeObject(element.getId(), left, top, width,
					height, styleName);
			// fabric.js wraps the canvas in a container; z-index goes there so stacked layers
			// order correctly.
			Style style = getParentElement().getStyle();
			style.setZIndex(zIndex);
		}
		return this;
	}

	/**
	 * Sends the given object to the back of this layer's object stack
	 * 
	 * @param layer
	 * @return this
	 */
	public native Layer sendToBack(FabricObject layer)/*-{
		layer.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()().sendToBack();
		return this;
	}-*/;

	/**
	 * Change mouse cursor image over layer
	 * 
	 * @param cursor
	 * @return this
	 */
	public native Layer setCursor(String cursor)/*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::getNativeObject()().defaultCursor = cursor;
		return this;
	}-*/;

}
