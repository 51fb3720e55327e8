package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a Java list parallel to the native group; both must change together, so add and remove go
 * through these methods only.
 */
public class Group extends FabricObject {

	private List<FabricObject> items;

	public Group() {
		// The native group must exist before super runs, since the FabricObject constructor calls
		// into it.
		super(createNativeObject());
		items = new ArrayList<FabricObject>();
	}

	public Group(FabricObject... objects) {
		this();
		for (FabricObject fo : objects) {
			add(fo);
		}
	}

	private static native JavaScriptObject createNativeObject()/*-{
		return new $wnd.fabric.Group();
	}-*/;

	/**
	 * 
	 * @return the number of objects in the group
	 */
	public int size() {
		return items.size();
	}

	/**
	 * Adds an object to a group; Then recalculates group's dimension, position.
	 * 
	 * @param object
	 * @return this
	 */
	public Group add(FabricObject object) {
		items.add(object);
		// addWithUpdate also recomputes the group's size and position to enclose the new member.
		attachToGroup(object);
		return this;
	}

	/**
	 * 
	 * @param index
	 * @return the object of this group with a certain index
	 */
	public FabricObject get(int index) {
		return items.get(index);
	}

	/**
	 * Removes all objects from the group
	 * 
	 * @return this
	 */
	public Group clear() {
		items.clear();
		clearGroup();
		return this;
	}

	private native void clearGroup()/*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()().clear();
	}-*/;

	private native void attachToGroup(FabricObject object)/*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()().addWithUpdate(object.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()());
	}-*/;

	private native void detachFromGroup(FabricObject object)/*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()().removeWithUpdate(object.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::getNativeObject()());
	}-*/;

	/**
	 * Removes an object from a group
	 * 
	 * @param object
	 * @return this
	 */
	public Group remove(FabricObject object) {
		// Only the first equal entry leaves the Java list; the native removal still runs even when
		// the object was never a member.
		items.remove(object);
		detachFromGroup(object); 
		return this;
	}

}
