/*
 * Sorts events by one named property: the base class fetches both values by reflection and applies
 * the direction, while each subclass compares the values.
 */
package rs.zendenix.icmynet.media.server.alarm.events.comparators;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

import rs.zendenix.icmynet.model.event.Event;

public abstract class EventsComparator implements Comparator<Event>{

	private String field;
	private int direction;
	
	protected abstract int compareField(Object f1, Object f2);
	
	
	public EventsComparator(String field, int direction){
		// Turns the field into a getter suffix, e.g. "startTime" becomes "StartTime" for
		// getStartTime; the field must be non-null and non-empty.
		this.field = field.substring(0,1).toUpperCase() + field.substring(1);
		this.direction = direction;
	}

	@Override
	public int compare(Event o1, Event o2) {

		try{
			
			if (field.equalsIgnoreCase("duration"))
			{
				return this.compareDuration(o1, o2);
			}
			
			Method method = Event.class.getMethod("get" + field);
			// A direction of -1 reverses the order; any reflection failure falls through to 0, so
			// the pair counts as equal.
			return compareField(method.invoke(o1), method.invoke(o2)) * direction;
		}catch(SecurityException e){
			
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return 0;
	}
	
	public int compareDuration(Event o1, Event o2)
	{
		// Passes whole events to compareField; the duration subclass reads both times from them.
		return compareField(o1,o2) * direction;
	}

}
