/*
 * Callback for link clicks, invoked by the link click event's dispatch.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.EventHandler;

public interface LinkClickHandler extends EventHandler {
	void onClick(LinkClickEvent e);
}
