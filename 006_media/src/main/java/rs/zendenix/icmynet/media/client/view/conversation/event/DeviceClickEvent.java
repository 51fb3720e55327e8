/*
 * GWT event for a click on a device, carrying that device. dispatch calls onClick on handlers
 * registered under the shared static TYPE.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.media.client.view.conversation.Device;

public class DeviceClickEvent extends GwtEvent<DeviceClickHandler> {

	public static final GwtEvent.Type<DeviceClickHandler> TYPE = new GwtEvent.Type<DeviceClickHandler>();
	private Device target;

	public DeviceClickEvent(Device target) {
		this.target = target;
	}

	@Override
	public Type<DeviceClickHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DeviceClickHandler handler) {
		handler.onClick(this);
	}

	public Device getDevice() {
		return target;
	}

}
