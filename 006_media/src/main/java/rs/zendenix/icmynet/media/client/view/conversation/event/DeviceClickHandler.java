/*
 * Receives device click events; getDevice gives the clicked device.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.EventHandler;

public interface DeviceClickHandler extends EventHandler {
	void onClick(DeviceClickEvent e);
}
