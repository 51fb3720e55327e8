/*
 * Matches the text read from an event's field against a stored condition, accepting when it
 * contains the condition, ignoring case.
 */
package rs.zendenix.icmynet.media.server.alarm.events.filters;

public class EventAlarmFilter extends EventDetailsFilter {

	private String alarm;

	protected EventAlarmFilter(String condition, String field) {
		super(condition, field);
	}

	@Override
	protected void construct(String condition) {
		this.alarm = condition;
	}

	@Override
	protected boolean acceptable(Object value) {
		if(value instanceof String && alarm!=null){
			String v = (String)value;
			// Example: condition "LINK" accepts "link down".
			if(v.toLowerCase().contains(alarm.toLowerCase())){
				return true;
			}
		}
		
		return false;
	}

}
