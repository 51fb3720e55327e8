/*
 * GWT event carrying a device, delivered to the nested Handler's onComplete through the shared
 * TYPE key. Here dispatch is declared public rather than protected, so code holding a handler can
 * call it directly.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.media.client.view.conversation.Device;

public class RadiusAnimationCompleteEvent extends
		GwtEvent<RadiusAnimationCompleteEvent.Handler> {
	public static final GwtEvent.Type<Handler> TYPE = new GwtEvent.Type<Handler>();

	private Device device;

	public RadiusAnimationCompleteEvent(Device device) {
		this.device = device;
	}

	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	public void dispatch(Handler handler) {
		handler.onComplete(this);
	}

	public Device getDevice() {
		return device;
	}

	/**
	 * Register this handler type under TYPE to receive the event along with the device it carries.
	 */
	public interface Handler extends EventHandler {
		void onComplete(RadiusAnimationCompleteEvent event);
	}
}
