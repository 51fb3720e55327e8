package rs.zendenix.icmynet.media.server.raw.comparator;

/**
 * Orders conversations by a name field, ignoring case; null sorts first.
 */
public class NameComparator extends ConversationComparator {

	public NameComparator(String field, int direction) {
		super(field, direction);
	}

	@Override
	protected int compareField(Object f1, Object f2) {
		if (f1 == null || f2 == null) {
			// Null sorts before any name, and two nulls are equal.
			return f1 == null ? (f2 == null ? 0 : -1) : 1;
		}
		return f1.toString().compareToIgnoreCase(f2.toString());
	}
}
