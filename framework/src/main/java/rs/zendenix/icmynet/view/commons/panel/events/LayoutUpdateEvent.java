package rs.zendenix.icmynet.view.commons.panel.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by a widget whose size changed (a filter builder that gained or lost a row), so that the
 * panel holding it can lay out again.
 */
public class LayoutUpdateEvent extends GwtEvent<LayoutUpdateEvent.Handler> {

	public interface Handler extends EventHandler {
		void onChange();
	}

	/**
	 * One type shared by every firing widget.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		// The event carries no size, so handlers measure again themselves.
		handler.onChange();
	}
}
