/*
 * Orders events by a text field ignoring case by lowercasing both; a non-String value such as null
 * makes the pair equal.
 */
package rs.zendenix.icmynet.media.server.alarm.events.comparators;

public class EventsTextComparator extends EventsComparator {

	public EventsTextComparator(String field, int direction) {
		super(field, direction);
	}
	
	@Override
	protected int compareField(Object f1, Object f2) {
		if(f1 instanceof String && f2 instanceof String){
			return ((String)f1).toLowerCase().compareTo(((String)f2).toLowerCase());
		}
		return 0;
	}
}
