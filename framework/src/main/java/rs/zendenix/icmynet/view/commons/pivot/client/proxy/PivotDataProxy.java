package rs.zendenix.icmynet.view.commons.pivot.client.proxy;

import com.google.gwt.event.shared.HasHandlers;

import rs.zendenix.icmynet.view.commons.pivot.client.data.DataRequest;
import rs.zendenix.icmynet.view.commons.pivot.client.data.DataResponse;

/**
 * Where a pivot table gets its rows: a proxy answers by firing a DataLoadedEvent on eventBus (its
 * return value is not used).
 */
public interface PivotDataProxy<T, S> {

	/**
	 * Main rows for the request; they go back in a DataLoadedEvent fired on eventBus, possibly
	 * later.
	 */
	DataResponse<T> get(DataRequest request, HasHandlers eventBus);

	/**
	 * rowIndex names the parent's main row, so the answer can be matched to it.
	 */
	DataResponse<S> getSubData(T parent, int rowIndex, HasHandlers eventBus);
}
