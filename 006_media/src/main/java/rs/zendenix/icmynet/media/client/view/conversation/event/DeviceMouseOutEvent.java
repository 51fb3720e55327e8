/*
 * GWT event for the pointer leaving a device. It carries no data, so handlers learn only that it
 * occurred, through onMouseOut.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.GwtEvent;

public class DeviceMouseOutEvent extends GwtEvent<DeviceMouseOutHandler> {
	public static GwtEvent.Type<DeviceMouseOutHandler> TYPE = new GwtEvent.Type<DeviceMouseOutHandler>();

	@Override
	public Type<DeviceMouseOutHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DeviceMouseOutHandler handler) {
		handler.onMouseOut(this);
	}
}
