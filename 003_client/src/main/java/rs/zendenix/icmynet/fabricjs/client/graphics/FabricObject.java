package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.core.client.JavaScriptObject;

import rs.zendenix.icmynet.fabricjs.client.events.FabricEvent;
import rs.zendenix.icmynet.fabricjs.client.events.FabricEventType;
import rs.zendenix.icmynet.fabricjs.client.events.FabricHandler;

/**
 * This class represents FabricJS Object
 */
public abstract class FabricObject {

    @SuppressWarnings("nls")
    public static final String TRANSPARENT = "transparent";

    public enum OriginX {LEFT, CENTER, RIGHT}

    public enum OriginY {TOP, CENTER, BOTTOM}

    protected JavaScriptObject nativeObject;

    protected FabricObject(JavaScriptObject nativeObject) {
        this.nativeObject = nativeObject;
        // Every wrapped native object is made unselectable on construction, so subclasses start
        // with selection already off and must turn it back on themselves if they need it.
        makeUnselectable();
    }

    public JavaScriptObject getNativeObject() {
        return nativeObject;
    }

    public FabricObject click(final FabricHandler handler) {
        FabricHandler wrappedHandler = new FabricHandler() {
            private boolean mouseDownOccured;

            @Override
            public void handle(FabricEvent event) {
                // A click fires only when a mouse-up directly follows a mouse-down delivered to
                // this same handler. Any other event in between clears the flag, so a press
                // elsewhere followed by a release here is not a click.
                if (mouseDownOccured && event.getType() == FabricEventType.MOUSE_UP) {
                    mouseDownOccured = false;
                    handler.handle(event);
                }
                // This runs after the dispatch check, so the flag holds only for the event just
                // handled. A mouse-up always resets it to false, which keeps one press from
                // producing two clicks.
                mouseDownOccured = event.getType() == FabricEventType.MOUSE_DOWN;
            }
        };
        // One handler instance is registered for both events so that the two share the same
        // mouse-down flag. Separate instances would never see each other's state.
        on(FabricEventType.MOUSE_DOWN, wrappedHandler);
        on(FabricEventType.MOUSE_UP, wrappedHandler);
        return this;
    }

    /**
     * Sets given handler handle event on fired event
     *
     * @param over handler to invoke on mouse over
     * @param out handler to invoke on mouse out
     * @return this object (chaining)
     */
    public FabricObject hover(FabricHandler over, FabricHandler out) {
        // Either handler may be null to listen for only one side of the hover.
        if (over != null) {
            on(FabricEventType.OBJECT_OVER, over);
        }
        if (out != null) {
            on(FabricEventType.OBJECT_OUT, out);
        }
        return this;
    }

    /**
     * Each call adds a fresh native listener. Repeated calls with the same handler register it
     * again, and there is no matching way here to remove it.
     */
    public native FabricObject on(FabricEventType eventType, FabricHandler handler) /*-{
        var nativeObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        nativeObject.on(eventType.@rs.zendenix.icmynet.fabricjs.client.events.FabricEventType::getEventName()(), function(options) {
            var fabricEvent = @rs.zendenix.icmynet.fabricjs.client.events.FabricEvent::fromNative(*)(options);
            handler.@rs.zendenix.icmynet.fabricjs.client.events.FabricHandler::handle(*)(fabricEvent);
        });
        return this;
    }-*/;

    public native FabricObject bringToFront() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        fabricObject.bringToFront();
        return this;
    }-*/;

    public native FabricObject bringForward() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        fabricObject.bringForward();
        return this;
    }-*/;

    public native FabricObject sendBackward() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        fabricObject.sendBackwards();
        return this;
    }-*/;

    public native FabricObject sendToBack() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        fabricObject.sendToBack();
        return this;
    }-*/;

    /**
     * The rectangle is captured when this is called; later changes to the object do not change the
     * clip area.
     */
    public native FabricObject clipTo(double left, double top, double width, double height) /*-{
        var nativeObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        nativeObject.clipTo = function(ctx) {
            ctx.rect(left, top, width, height);
        };
        return this;
    }-*/;

    /**
     * Centers object horizontally and/or vertically
     *
     * @param h whether to center horizontally
     * @param v whether to center vertically
     * @return current object (chaining)
     */
    public native FabricObject center(boolean h, boolean v) /*-{
        var nativeObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        if (h && v) {
            nativeObject.center();
        } else if (h) {
            nativeObject.centerH();
        } else if (v) {
            nativeObject.centerV();
        }
        return this;
    }-*/;

    /**
     * Centers object vertically
     */
    public native FabricObject centerV() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        fabricObject.centerV();
        return this;
    }-*/;

    /**
     * Centers object horizontally
     */
    public native FabricObject centerH() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        fabricObject.centerH();
        return this;
    }-*/;

    /**
     * This is invoked from the constructor, so nativeObject must already be assigned before it
     * runs.
     */
    private native void makeUnselectable() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        fabricObject.selectable = false;
    }-*/;

    public native JavaScriptObject get(String property) /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.get(property);
    }-*/;

    public native JavaScriptObject getBoundingRect() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.getBoundingRect();
    }-*/;

    public native double getBoundingRectLeft() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.getBoundingRect().left;
    }-*/;

    public native double getBoundingRectTop() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.getBoundingRect().top;
    }-*/;

    public native double getBoundingRectWidth() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.getBoundingRect().width;
    }-*/;

    public native double getBoundingRectHeight() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.getBoundingRect().height;
    }-*/;

    public native JavaScriptObject getCenterPoint() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.getCenterPoint();
    }-*/;

    public native int getHeight() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.getHeight();
    }-*/;

    public native int getWidth() /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.getWidth();
    }-*/;

    public double getLeft() {
        return getDoubleAttribute("left");
    }

    public FabricObject setLeft(double left) {
        return setAttribute("left", left);
    }

    public native boolean intersectsWithObject(FabricObject object) /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.intersectsWithObject(object.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()());
    }-*/;

    public String getFillColor() {
        return getStringAttribute("fill");
    }

    /**
     * Null is stored as "transparent" rather than left unset, which keeps hasFillColor from
     * comparing against null.
     */
    public FabricObject setFillColor(String fillColor) {
        if (fillColor == null) {
            fillColor = TRANSPARENT;
        }
        return setAttribute("fill", fillColor);
    }

    public boolean hasFillColor() {
        // This throws if the native fill was never set and comes back null. It also only
        // recognises the exact lowercase word "transparent".
        return !getFillColor().equals(TRANSPARENT);
    }

    public String getStrokeColor() {
        return getStringAttribute("stroke");
    }

    /**
     * Null maps to "transparent" for the same reason as the fill colour.
     */
    public FabricObject setStrokeColor(String strokeColor) {
        if (strokeColor == null) {
            strokeColor = TRANSPARENT;
        }
        return setAttribute("stroke", strokeColor);
    }

    /**
     * An unset (null) stroke counts as having no stroke colour.
     */
    public boolean hasStrokeColor() {
        return getStrokeColor() != null && !getStrokeColor().equals(TRANSPARENT);
    }

    public int getStrokeWidth() {
        return getIntAttribute("strokeWidth");
    }

    public FabricObject setStrokeWidth(int strokeWidth) {
        return setAttribute("strokeWidth", strokeWidth);
    }

    /**
     * The value uses the SVG "stroke-dasharray" form (numbers separated by commas or spaces) and
     * is stored as the numeric camelCase "strokeDashArray" property.
     */
    public FabricObject setStrokeDashArray(String strokeDashArray) {
        setNativeStrokeDashArray(strokeDashArray);
        return this;
    }

    private native void setNativeStrokeDashArray(String strokeDashArray) /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        fabricObject.set('strokeDashArray', strokeDashArray ? strokeDashArray.trim().split(/[\s,]+/).map(parseFloat) : null);
    }-*/;

    public double getOpacity() {
        return getDoubleAttribute("opacity");
    }

    public FabricObject setOpacity(double opacity) {
        return setAttribute("opacity", opacity);
    }

    public int getAngle() {
        return getIntAttribute("angle");
    }

    public FabricObject setAngle(int degree) {
        return setAttribute("angle", degree);
    }

    public OriginX getOriginX() {
        // The native value is lowercase, for example "center", and is upper-cased to match the
        // enum constant. An unexpected value throws IllegalArgumentException, and a missing value
        // throws NullPointerException.
        return OriginX.valueOf(getStringAttribute("originX").toUpperCase());
    }

    public FabricObject setOriginX(OriginX originX) {
        // Written in lowercase so it round-trips through getOriginX.
        return setAttribute("originX", originX.toString().toLowerCase());
    }

    public OriginY getOriginY() {
        return OriginY.valueOf(getStringAttribute("originY").toUpperCase());
    }

    public FabricObject setOriginY(OriginY originY) {
        return setAttribute("originY", originY.toString().toLowerCase());
    }

    public double getTop() {
        return getDoubleAttribute("top");
    }

    public FabricObject setTop(double top) {
        return setAttribute("top", top);
    }

    /**
     * @return visibility of the <code>FabricElement</code>
     */
    public boolean isVisible() {
        return getBoolAttribute("visible");
    }

    /**
     * Sets the <code>Fabric</code> object to specified visibility.
     *
     * @param visible visibility
     * @return this object (chaining)
     */
    public FabricObject setVisible(boolean visible) {
        return setAttribute("visible", visible);
    }

    // == Native methods =========================================

    /**
     * Sets boolean attribute on this objects
     *
     * @param attributeName  Attribute name
     * @param attributeValue Attribute value to set
     * @return this object for chaining methods calls
     */
    protected native FabricObject setAttribute(String attributeName, boolean attributeValue) /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        fabricObject.set(attributeName, attributeValue);
        return this;
    }-*/;

    /**
     * Sets double attribute on this object
     *
     * @param attributeName  Attribute name
     * @param attributeValue Attribute value to set
     * @return this object for chaining method calls
     */
    protected native FabricObject setAttribute(String attributeName, double attributeValue) /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        fabricObject.set(attributeName, attributeValue);
        return this;
    }-*/;

    /**
     * Sets integer attribute on this objects
     *
     * @param attributeName  Attribute name
     * @param attributeValue Attribute value to set
     * @return this object for chaining method calls
     */
    protected native FabricObject setAttribute(String attributeName, int attributeValue) /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        fabricObject.set(attributeName, attributeValue);
        return this;
    }-*/;

    /**
     * Sets String attribute on this objects
     *
     * @param attributeName  Attribute name
     * @param attributeValue Attribute value to set
     * @return this object for chaining method calls
     */
    protected native FabricObject setAttribute(String attributeName, String attributeValue) /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        fabricObject.set(attributeName, attributeValue);
        return this;
    }-*/;

    /**
     * @param attributeName name of attribute returned
     * @return attribute as int
     */
    protected native int getIntAttribute(String attributeName) /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.get(attributeName);
    }-*/;

    /**
     * @param attributeName name of attribute returned
     * @return attribute as double
     */
    protected native double getDoubleAttribute(String attributeName) /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.get(attributeName);
    }-*/;

    /**
     * @param attributeName name of attribute returned
     * @return attribute
     */
    protected native String getStringAttribute(String attributeName) /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.get(attributeName);
    }-*/;

    /**
     * @param attributeName name of attribute returned
     * @return attribute as boolean
     */
    protected native boolean getBoolAttribute(String attributeName) /*-{
        var fabricObject = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()();
        return fabricObject.get(attributeName);
    }-*/;
}
