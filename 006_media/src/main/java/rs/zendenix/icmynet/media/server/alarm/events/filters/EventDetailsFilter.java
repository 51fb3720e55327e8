/*
 * Base of the event-table filters: accept reads one property of an Event by reflection and passes
 * its value to the subclass's acceptable test, returning false for non-Event input or any
 * reflection failure.
 */
package rs.zendenix.icmynet.media.server.alarm.events.filters;

import java.lang.reflect.InvocationTargetException;

import rs.zendenix.icmynet.model.event.Event;

public abstract class EventDetailsFilter {

	protected String field;

	abstract protected void construct(String condition);

	abstract protected boolean acceptable(Object condition);

	protected EventDetailsFilter(String condition, String field) {
		// For example "message" becomes "Message", which accept turns into getMessage; an empty
		// field throws here.
		String f = field.substring(0, 1).toUpperCase() + field.substring(1);
		this.field = f;
		// Runs before subclass field initializers, so subclasses keep the condition in fields
		// declared without initializers.
		this.construct(condition);
	}

	public boolean accept(Object info) {
		try {
			if (!(info instanceof Event)) {
				return false;
			}
			
			if(field.equalsIgnoreCase("notification")){
				return this.acceptable(Event.class.getDeclaredMethod("is" + this.field).invoke(info));
			}
			
			if(field.equalsIgnoreCase("currentState")){
				return this.acceptable(Event.class.getDeclaredMethod("findLatestTicketState").invoke(info));
			}
			return this.acceptable(Event.class.getDeclaredMethod("get" + this.field).invoke(info));
		} catch (IllegalArgumentException e) {

		} catch (SecurityException e) {

		} catch (IllegalAccessException e) {

		} catch (InvocationTargetException e) {

		} catch (NoSuchMethodException e) {

		}
		return false;
	}
}
