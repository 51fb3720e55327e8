/*
 * Callback for link mouse-out events, invoked by that event's dispatch.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.EventHandler;

public interface LinkMouseOutHandler extends EventHandler {
	void onMouseOut(LinkMouseOutEvent e);
}
