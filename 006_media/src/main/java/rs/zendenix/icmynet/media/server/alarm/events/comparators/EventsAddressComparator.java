/*
 * Orders events by an address field using IPAddress's own ordering; when either value is not an
 * IPAddress, including null, the pair counts as equal.
 */
package rs.zendenix.icmynet.media.server.alarm.events.comparators;

import rs.zendenix.icmynet.common.address.IPAddress;

public class EventsAddressComparator extends EventsComparator {

	
	public EventsAddressComparator(String field, int direction) {
		super(field, direction);
	}

	@Override
	protected int compareField(Object f1, Object f2) {
		if(f1 instanceof IPAddress && f2 instanceof IPAddress){
			return ((IPAddress)f1).compareTo(((IPAddress)f2));
		}
		return 0;
	}

}
