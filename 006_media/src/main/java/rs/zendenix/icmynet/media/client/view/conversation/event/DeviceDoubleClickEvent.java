/*
 * GWT event for a double click on a device, carrying that device. Its handler interface is nested
 * inside the class, and dispatch forwards the event to onDoubleClick.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.media.client.view.conversation.Device;

public class DeviceDoubleClickEvent extends
		GwtEvent<DeviceDoubleClickEvent.DeviceDoubleClickHandler> {
	public static final GwtEvent.Type<DeviceDoubleClickHandler> TYPE = new GwtEvent.Type<DeviceDoubleClickHandler>();
	private Device target;

	public DeviceDoubleClickEvent(Device target) {
		this.target = target;
	}

	@Override
	public Type<DeviceDoubleClickHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DeviceDoubleClickHandler handler) {
		handler.onDoubleClick(this);
	}

	public Device getDevice() {
		return target;
	}

	/**
	 * Handlers registered against TYPE are called for each double-click event dispatched.
	 */
	public static interface DeviceDoubleClickHandler extends EventHandler {
		void onDoubleClick(DeviceDoubleClickEvent e);
	}
}
