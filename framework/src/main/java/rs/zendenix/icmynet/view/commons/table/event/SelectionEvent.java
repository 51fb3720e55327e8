package rs.zendenix.icmynet.view.commons.table.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by a table when a row is selected (or the selection is cleared); the table's model holds
 * the selected row.
 */
public class SelectionEvent extends GwtEvent<SelectionEvent.Handler> {

	public interface Handler extends EventHandler {
		void onSelect(SelectionEvent event);
	}

	/**
	 * No row is carried; handlers read it from the table or its model, and it may be null.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onSelect(this);
	}
}
