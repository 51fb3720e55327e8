/*
 * Orders events chronologically by a Date field; if either value is not a Date, including null,
 * the pair counts as equal.
 */
package rs.zendenix.icmynet.media.server.alarm.events.comparators;

import java.util.Date;

public class EventsTimeComparator extends EventsComparator {

	
	public EventsTimeComparator(String field, int direction) {
		super(field, direction);
	}

	@Override
	protected int compareField(Object f1, Object f2) {
		if(f1 instanceof Date && f2 instanceof Date){
			return ((Date)f1).compareTo(((Date)f2));
		}
		return 0;
	}

}
