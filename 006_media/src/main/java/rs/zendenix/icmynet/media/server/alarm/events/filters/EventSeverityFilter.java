/*
 * Accepts an event whose Integer level matches the condition either as digits or through the level
 * name from EventLevels, both as case-insensitive substrings.
 */
package rs.zendenix.icmynet.media.server.alarm.events.filters;

import rs.zendenix.icmynet.view.commons.display.severity.EventLevels;

public class EventSeverityFilter extends EventDetailsFilter {

	private String severity;

	protected EventSeverityFilter(String condition, String field) {
		super(condition, field);
	}

	@Override
	protected void construct(String condition) {
		this.severity = condition;
	}

	@Override
	protected boolean acceptable(Object value) {
		if (value instanceof Integer && severity != null) {
			String vName = EventLevels.getNameFor((Integer) value);
			String v = ((Integer) value).toString();
			// Substring match on digits: condition "3" accepts levels 3 and 13 alike.
			if (v.toLowerCase().contains(severity.toLowerCase())
					|| (vName != null && vName.toLowerCase()
							.contains(severity.toLowerCase()))) {
				return true;
			}
		}

		return false;
	}
}
