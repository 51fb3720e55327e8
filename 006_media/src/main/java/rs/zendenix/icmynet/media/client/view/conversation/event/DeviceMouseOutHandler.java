/*
 * Callback for device mouse-out events, invoked by that event's dispatch.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.EventHandler;

public interface DeviceMouseOutHandler extends EventHandler {
	void onMouseOut(DeviceMouseOutEvent event);
}
