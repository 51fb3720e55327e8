/*
 * Names fabric.js canvas events by the tags that Layer.on binds, and derives from each tag the
 * shorter name that FabricEvent.fromNative matches against the browser event type.
 */
package rs.zendenix.icmynet.fabricjs.client.events;

public enum FabricEventType {
	AFTER_RENDER("after:render"),
	BEFORE_RENDER("before:render"),
	CANVAS_CLEAR("canvas:cleared"),
	MOUSE_DOWN("mouse:down"),
	MOUSE_UP("mouse:up"),
	MOUSE_MOVE("mouse:move"),
	OBJECT_ADDED("object:added"),
	OBJECT_MODIFIED("object:modified"),
	OBJECT_MOVING("object:moving"),
	OBJECT_OVER("object:over"),
	OBJECT_OUT("object:out"),
	OBJECT_REMOVED("object:removed")
	;
	private String tag;

	private FabricEventType(String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return tag;
	}

	/**
	 * The name the fabric.js objects fire, without the canvas prefix: mousedown, mouseover, moving.
	 */
	public String getEventName() {
		String name = tag.substring(tag.indexOf(':') + 1);
		// Mouse tags and the two hover tags gain a "mouse" prefix: "mouse:down" becomes
		// "mousedown", "object:over" becomes "mouseover", while "object:moving" stays "moving".
		return tag.startsWith("mouse:") || this == OBJECT_OVER || this == OBJECT_OUT ? "mouse" + name : name;
	}

}
