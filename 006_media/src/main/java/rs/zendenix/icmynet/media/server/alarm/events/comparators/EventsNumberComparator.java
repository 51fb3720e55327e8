package rs.zendenix.icmynet.media.server.alarm.events.comparators;

/**
 * Orders events by a numeric field such as the level.
 */
public class EventsNumberComparator extends EventsComparator {

	public EventsNumberComparator(String field, int direction) {
		super(field, direction);
	}

	@Override
	protected int compareField(Object f1, Object f2) {
		// Pairs involving null or a non-number compare equal, so this field does not order them.
		if (f1 instanceof Number && f2 instanceof Number) {
			return Double.compare(((Number) f1).doubleValue(), ((Number) f2).doubleValue());
		}
		return 0;
	}
}
