/*
 * GWT event for the pointer entering a device. It carries no data, and dispatch hands it to
 * onMouseOver on handlers registered under TYPE.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.GwtEvent;

public class DeviceMouseOverEvent extends GwtEvent<DeviceMouseOverHandler> {

	public static GwtEvent.Type<DeviceMouseOverHandler> TYPE = new GwtEvent.Type<DeviceMouseOverHandler>();

	@Override
	public Type<DeviceMouseOverHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DeviceMouseOverHandler handler) {
		handler.onMouseOver(this);
	}
}
