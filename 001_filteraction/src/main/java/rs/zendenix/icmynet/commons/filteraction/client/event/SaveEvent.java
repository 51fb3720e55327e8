package rs.zendenix.icmynet.commons.filteraction.client.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by the builder after a filter action has been saved.
 */
public class SaveEvent extends GwtEvent<SaveEvent.Handler> {

	/**
	 * One shared type for every instance; the event has no fields, so handlers learn only that a
	 * save happened.
	 */
	public static final Type<Handler> TYPE = new Type<SaveEvent.Handler>();

	public interface Handler extends EventHandler {
		public void onSave(SaveEvent e);
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onSave(this);
	}
}
