package rs.zendenix.icmynet.view.commons.pivot.client.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * The user changed the sort column or direction (the table's next request carries them).
 */
public class SortEvent extends GwtEvent<SortHandler> {

	/**
	 * The event carries no column or direction; the next request the table sends has them.
	 */
	public static final Type<SortHandler> TYPE = new Type<SortHandler>();

	@Override
	public Type<SortHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(SortHandler handler) {
		handler.onSort(this);
	}
}
