/*
 * GWT event for the pointer entering a link. It carries no data, and dispatch calls onMouseOver on
 * handlers registered under TYPE.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.GwtEvent;

public class LinkMouseOverEvent extends GwtEvent<LinkMouseOverHandler> {
	public static GwtEvent.Type<LinkMouseOverHandler> TYPE = new GwtEvent.Type<LinkMouseOverHandler>();

	@Override
	public Type<LinkMouseOverHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(LinkMouseOverHandler handler) {
		handler.onMouseOver(this);
	}
}
