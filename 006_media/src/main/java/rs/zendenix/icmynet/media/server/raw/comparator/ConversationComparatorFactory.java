/*
 * Picks a comparator from the sort field name, checked in this order: names containing Addr, then
 * names containing Time, then exactly Duration, then NBAR or Application, and NumberComparator for
 * anything else; StartTime therefore gets TimeComparator.
 */
package rs.zendenix.icmynet.media.server.raw.comparator;

public class ConversationComparatorFactory {

	public static ConversationComparator makeComparator(String field, int direction){
		if(field.contains("Addr"))
			return new AddressComparator(field, direction);
		else if(field.contains("Time"))
			return new TimeComparator(field, direction);
		else if(field.equals("Duration"))
			return new DurationComparator(field, direction);
		else if(field.equals("NBAR") || field.equals("Application"))
			return new NameComparator(field, direction);
		else
			return new NumberComparator(field, direction);
	}
	
}
