package rs.zendenix.icmynet.view.commons.pivot.client.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Enter was pressed in a filter box (the table's next request carries the filters).
 */
public class FilterEnterEvent extends GwtEvent<FilterEnterEvent.Handler> {

	/**
	 * The event carries no filter values; they reach the proxy in the table's next request.
	 */
	public interface Handler extends EventHandler {
		void onKeyDown(FilterEnterEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onKeyDown(this);
	}
}
