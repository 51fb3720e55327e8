/*
 * GWT event for a click on an interface, carrying that interface. dispatch calls onClick on
 * handlers registered under the static TYPE, which every instance shares.
 */
package rs.zendenix.icmynet.media.client.view.conversation.event;

import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.media.client.view.conversation.Interface;

public class InterfaceClickEvent extends GwtEvent<InterfaceClickHandler> {
	public static GwtEvent.Type<InterfaceClickHandler> TYPE = new GwtEvent.Type<InterfaceClickHandler>();
	private Interface target;

	public InterfaceClickEvent(Interface target) {
		this.target = target;
	}

	@Override
	public Type<InterfaceClickHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(InterfaceClickHandler handler) {
		handler.onClick(this);
	}

	public Interface getInterface() {
		return target;
	}
}
