/*
 * Receives RowClickEvent for clicks on a pivot table's main rows or sub-rows.
 */
package rs.zendenix.icmynet.view.commons.pivot.client.events;

import com.google.gwt.event.shared.EventHandler;

public interface RowClickHandler extends EventHandler {
	void onClick(RowClickEvent event);
}
