/*
 * PivotTable fires this at the end of each full redraw of headers and main rows, just before its
 * LayoutUpdateEvent; it carries no data.
 */
package rs.zendenix.icmynet.view.commons.pivot.client.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * The table has drawn its main rows.
 */
public class LoadCompleteEvent extends GwtEvent<LoadCompleteHandler> {

	public static final Type<LoadCompleteHandler> TYPE = new Type<LoadCompleteHandler>();

	@Override
	public Type<LoadCompleteHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(LoadCompleteHandler handler) {
		handler.onLoadComplete(this);
	}
}
