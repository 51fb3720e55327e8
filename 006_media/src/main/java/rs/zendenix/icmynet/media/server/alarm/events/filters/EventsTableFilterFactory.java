/*
 * Maps a filter type name to the matching filter class, passing the condition and the Event
 * property name through to its constructor.
 */
package rs.zendenix.icmynet.media.server.alarm.events.filters;

import rs.zendenix.icmynet.media.shared.alarm.events.filters.EventTableFilters;

public class EventsTableFilterFactory {
	public static EventDetailsFilter makeFilter(String type, String condition,
			String field) {
		// Types are compared with the exact, case-sensitive names of the EventTableFilters
		// constants.
		if (type.equals(EventTableFilters.SEVERITY.name())) {
			return new EventSeverityFilter(condition, field);
		} else if (type.equals(EventTableFilters.MODULE.name())) {
			return new EventModuleFilter(condition, field);
		} else if (type.equals(EventTableFilters.DEVICE.name())) {
			return new EventDeviceFilter(condition, field);
		} else if (type.equals(EventTableFilters.ALARM.name())) {
			return new EventAlarmFilter(condition, field);
		} else if (type.equals(EventTableFilters.MESSAGE.name())) {
			return new EventMessageFilter(condition, field);
		} else if (type.equals(EventTableFilters.COMPONENT.name())) {
			return new EventComponentFilter(condition, field);
		}

		// An unmatched type yields null, so callers must check before using the filter.
		return null;
	}
}
