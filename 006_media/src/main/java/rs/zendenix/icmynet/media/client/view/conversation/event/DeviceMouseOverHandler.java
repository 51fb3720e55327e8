/*
 * Callback for device mouse-over events, invoked by that event's dispatch.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.EventHandler;

public interface DeviceMouseOverHandler extends EventHandler {
	void onMouseOver(DeviceMouseOverEvent event);
}
