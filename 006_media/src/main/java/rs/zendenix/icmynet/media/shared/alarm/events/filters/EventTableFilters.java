/*
 * Lists the event-table columns that can be filtered, each usable as a FilterType.
 */
package rs.zendenix.icmynet.media.shared.alarm.events.filters;

import rs.zendenix.icmynet.view.commons.pivot.shared.FilterType;

public enum EventTableFilters implements FilterType {
	SEVERITY, ACTIVE, MODULE, ALARM, COMPONENT, DEVICE, MESSAGE, STATE,

}
