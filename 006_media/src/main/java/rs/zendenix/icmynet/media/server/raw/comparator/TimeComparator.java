/*
 * Compares Long getter values by wrapping each in a Date, which gives the same order as comparing
 * the longs themselves; any other values compare equal.
 */
package rs.zendenix.icmynet.media.server.raw.comparator;

import java.util.Date;

public class TimeComparator extends ConversationComparator {

	public TimeComparator(String field, int direction) {
		super(field, direction);
	}

	@Override
	protected int compareField(Object f1, Object f2) {
		if (f1 instanceof Long && f2 instanceof Long) {
			Long l1 = (Long) f1;
			Long l2 = (Long) f2;
			return new Date(l1).compareTo(new Date(l2));
		}
		return 0;
	}

}
