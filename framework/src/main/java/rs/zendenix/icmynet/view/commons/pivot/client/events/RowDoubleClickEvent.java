/*
 * PivotTable fires this when a cell of a main row is double-clicked, after that column's
 * onDoubleClick hook runs; a double click on a sub-row only calls the hook. It holds the main
 * row's index on the current page and its object.
 */
package rs.zendenix.icmynet.view.commons.pivot.client.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * A double click on a main row.
 */
public class RowDoubleClickEvent extends GwtEvent<RowDoubleClickEvent.Handler> {

	public interface Handler extends EventHandler {
		void onDoubleClick(RowDoubleClickEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final int rowIndex;

	private final Object rowObject;

	public RowDoubleClickEvent(int rowIndex, Object rowObject) {
		this.rowIndex = rowIndex;
		this.rowObject = rowObject;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public Object getRowObject() {
		return rowObject;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onDoubleClick(this);
	}
}
