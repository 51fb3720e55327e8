package rs.zendenix.icmynet.view.commons.pivot.client.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * A click on a row: the index of its main row (for a sub-row, that of its parent) and the row's
 * object.
 */
public class RowClickEvent extends GwtEvent<RowClickHandler> {

	public static final Type<RowClickHandler> TYPE = new Type<RowClickHandler>();

	/**
	 * For a sub-row this is its parent's index, so the row itself is known only from rowObject and
	 * isSubRowEvent.
	 */
	private final int rowIndex;

	/**
	 * The clicked row's own object, also for a sub-row.
	 */
	private final Object rowObject;

	private final boolean subRow;

	public RowClickEvent(int rowIndex, Object rowObject, boolean subRow) {
		this.rowIndex = rowIndex;
		this.rowObject = rowObject;
		this.subRow = subRow;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public Object getRowObject() {
		return rowObject;
	}

	public boolean isSubRowEvent() {
		return subRow;
	}

	@Override
	public Type<RowClickHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(RowClickHandler handler) {
		handler.onClick(this);
	}
}
