/*
 * Picks a comparator by case-sensitive substrings of the field name, first match winning:
 * "startTime" gives the time comparator, "srcIP" the address one, and an unmatched name returns
 * null.
 */
package rs.zendenix.icmynet.media.server.alarm.events.comparators;

public class EventsComparatorFactory {
	
	public static EventsComparator makeComparator(String field, int direction){
		
		if(field.contains("Time")){
			return new EventsTimeComparator(field,direction);
		}else if(field.contains("level")){
			return new EventsNumberComparator(field,direction);
		}else if(field.contains("Description") || field.contains("Message")){
			return new EventsTextComparator(field,direction);
		}else if(field.contains("IP")){
			return new EventsAddressComparator(field,direction);
		}else if (field.contains("duration")){
			return new EventsDurationComparator(field,direction);
		}
		return null;
	}
}
