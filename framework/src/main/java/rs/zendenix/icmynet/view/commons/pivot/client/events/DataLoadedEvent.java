/*
 * Carries a DataResponse from a data proxy to a pivot table. PivotTable registers a Handler for
 * TYPE on itself: a SubrowDataResponse adds one parent's sub-rows, and any other response is taken
 * as a MainDataResponse page.
 */
package rs.zendenix.icmynet.view.commons.pivot.client.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.commons.pivot.client.data.DataResponse;

/**
 * Rows delivered by a data proxy to its table.
 */
public class DataLoadedEvent extends GwtEvent<DataLoadedEvent.Handler> {

	public interface Handler extends EventHandler {
		void onDataLoaded(DataLoadedEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final DataResponse<?> response;

	public DataLoadedEvent(DataResponse<?> response) {
		this.response = response;
	}

	public DataResponse<?> getResponse() {
		return response;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onDataLoaded(this);
	}
}
