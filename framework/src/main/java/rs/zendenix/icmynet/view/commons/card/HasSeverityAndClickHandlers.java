package rs.zendenix.icmynet.view.commons.card;

import com.google.gwt.event.dom.client.HasClickHandlers;

import rs.zendenix.icmynet.utility.SeverityLevel;

/**
 * A clickable widget that stands for one severity level.
 */
public interface HasSeverityAndClickHandlers extends HasClickHandlers {

	/**
	 * Lets a click handler tell which level the clicked widget stands for.
	 */
	SeverityLevel getSeverity();
}
