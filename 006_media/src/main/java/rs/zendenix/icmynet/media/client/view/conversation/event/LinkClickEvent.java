/*
 * GWT event for a click on a link. It carries no data, and dispatch calls onClick on handlers
 * registered under TYPE.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.GwtEvent;

public class LinkClickEvent extends GwtEvent<LinkClickHandler> {
	public static GwtEvent.Type<LinkClickHandler> TYPE = new GwtEvent.Type<LinkClickHandler>();

	@Override
	public Type<LinkClickHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(LinkClickHandler handler) {
		handler.onClick(this);
	}
}
