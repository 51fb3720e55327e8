/*
 * GWT event with no data of its own; handlers registered under TYPE get it through onDelete.
 */
package rs.zendenix.icmynet.commons.filteraction.client.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by the builder after a filter action has been removed.
 */
public class DeleteEvent extends GwtEvent<DeleteEvent.Handler> {

	/**
	 * The single static key; a handler receives DeleteEvent only if it was added under this TYPE.
	 */
	public static final Type<Handler> TYPE = new Type<DeleteEvent.Handler>();

	public interface Handler extends EventHandler {
		public void onDelete(DeleteEvent e);
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onDelete(this);
	}
}
