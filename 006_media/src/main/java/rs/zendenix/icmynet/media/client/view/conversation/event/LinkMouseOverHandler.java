/*
 * Callback for link mouse-over events, invoked by that event's dispatch.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.EventHandler;

public interface LinkMouseOverHandler extends EventHandler {
	void onMouseOver(LinkMouseOverEvent e);
}
