/*
 * GWT event for the pointer leaving a link. It carries no data, and dispatch calls onMouseOut on
 * handlers registered under TYPE.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.GwtEvent;

public class LinkMouseOutEvent extends GwtEvent<LinkMouseOutHandler> {
	public static GwtEvent.Type<LinkMouseOutHandler> TYPE = new GwtEvent.Type<LinkMouseOutHandler>();

	@Override
	public Type<LinkMouseOutHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(LinkMouseOutHandler handler) {
		handler.onMouseOut(this);
	}
}
