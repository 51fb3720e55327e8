/*
 * Callback for interface clicks; getInterface gives the clicked interface.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.EventHandler;

public interface InterfaceClickHandler extends EventHandler {
	void onClick(InterfaceClickEvent e);
}
