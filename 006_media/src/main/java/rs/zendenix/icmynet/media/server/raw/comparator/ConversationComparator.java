/*
 * Base comparator that reads the MediaConversation getter named "get" plus field by reflection and
 * passes both values to a subclass's compareField. It multiplies the result by direction, so a
 * direction of -1 reverses the order.
 */
package rs.zendenix.icmynet.media.server.raw.comparator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

import rs.zendenix.icmynet.model.media.MediaConversation;

public abstract class ConversationComparator implements Comparator<MediaConversation>{
	
	protected String field;
	protected int direction;
	
	protected abstract int compareField(Object f1, Object f2);
	
	protected ConversationComparator(String field, int direction){
		this.field = field;
		this.direction = direction;
	}

	@Override
	public int compare(MediaConversation o1, MediaConversation o2) {
		Method method;
		try {
			// The getter is looked up again on every comparison; any reflection failure makes the
			// pair compare equal.
			method = MediaConversation.class.getMethod("get" + field);
			return compareField(method.invoke(o1), method.invoke(o2)) * direction;
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return 0;
	}
}
