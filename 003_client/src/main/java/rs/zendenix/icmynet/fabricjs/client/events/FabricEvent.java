package rs.zendenix.icmynet.fabricjs.client.events;

import com.google.gwt.core.client.JavaScriptObject;

import rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject;

/**
 * Wraps one fabric.js callback argument together with the Java object and event type it was
 * registered for; built only by the on(...) bindings.
 */
public class FabricEvent {
	private JavaScriptObject nativeEvent;
	private FabricEventType type;
	private FabricObject source;

	FabricEvent(FabricObject source, FabricEventType type,
			JavaScriptObject event) {
		this.source = source;
		this.type = type;
		this.nativeEvent = event;
	}

	/**
	 * Wraps what a fabric.js object fired; its type is the one named by the browser event behind
	 * it (mousedown, mouseup, mousemove), else null.
	 */
	public static FabricEvent fromNative(JavaScriptObject event) {
		String name = browserEventType(event);
		for (FabricEventType type : FabricEventType.values()) {
			if (type.getEventName().equals(name)) {
				return new FabricEvent(null, type, event);
			}
		}
		return new FabricEvent(null, null, event);
	}

	private static native String browserEventType(JavaScriptObject event)/*-{
		return event && event.e ? event.e.type : null;
	}-*/;

	public JavaScriptObject getNativeEvent() {
		return nativeEvent;
	}

	public FabricEventType getType() {
		return type;
	}

	public FabricObject getSource() {
		return source;
	}

	/**
	 * Reads the browser mouse event that fabric.js nests under "e"; throws in JavaScript if the
	 * event carries none.
	 */
	public native int getClientX()/*-{
		return this.@rs.zendenix.icmynet.fabricjs.client.events.FabricEvent::getNativeEvent()().e.clientX;
	}-*/;

	public native int getClientY()/*-{
		return this.@rs.zendenix.icmynet.fabricjs.client.events.FabricEvent::getNativeEvent()().e.clientY;
	}-*/;
}
