/*
 * Compares boxed numeric getter values in their natural order when both are Long, both Integer,
 * both Short or both Double.
 */
package rs.zendenix.icmynet.media.server.raw.comparator;

public class NumberComparator extends ConversationComparator {

	public NumberComparator(String field, int direction) {
		super(field, direction);
	}

	@Override
	protected int compareField(Object f1, Object f2) {
		// A null sorts before any non-null value and two nulls are equal, before direction is
		// applied.
		if (f1 == null) {
			if (f2 == null)
				return 0;
			else
				return -1;
		} else {
			if (f2 == null)
				return 1;
		}
		// Mixed types, such as a Long against an Integer, count as equal.
		if (f1 instanceof Long && f2 instanceof Long) {
			Long l1 = (Long) f1;
			Long l2 = (Long) f2;
			return l1.compareTo(l2);
		} else if (f1 instanceof Integer && f2 instanceof Integer) {
			Integer i1 = (Integer) f1;
			Integer i2 = (Integer) f2;
			return i1.compareTo(i2);
		} else if (f1 instanceof Short && f2 instanceof Short) {
			Short s1 = (Short) f1;
			Short s2 = (Short) f2;
			return s1.compareTo(s2);
		} else if (f1 instanceof Double && f2 instanceof Double) {
			Double d1 = (Double) f1;
			Double d2 = (Double) f2;
			return d1.compareTo(d2);
		} else
			return 0;
	}

}
