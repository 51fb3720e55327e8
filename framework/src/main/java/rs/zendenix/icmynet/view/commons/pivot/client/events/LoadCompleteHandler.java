/*
 * Receives the event a pivot table fires after redrawing its main rows.
 */
package rs.zendenix.icmynet.view.commons.pivot.client.events;

import com.google.gwt.event.shared.EventHandler;

public interface LoadCompleteHandler extends EventHandler {
	void onLoadComplete(LoadCompleteEvent event);
}
