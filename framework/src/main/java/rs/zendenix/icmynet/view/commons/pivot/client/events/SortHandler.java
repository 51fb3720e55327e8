/*
 * Receives SortEvent, fired on every click of a sortable column label.
 */
package rs.zendenix.icmynet.view.commons.pivot.client.events;

import com.google.gwt.event.shared.EventHandler;

public interface SortHandler extends EventHandler {
	void onSort(SortEvent event);
}
