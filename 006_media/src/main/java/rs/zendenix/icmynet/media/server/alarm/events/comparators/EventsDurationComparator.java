/*
 * Orders events by duration in whole seconds, end minus start, with an event lacking an end time
 * measured up to the current moment.
 */
package rs.zendenix.icmynet.media.server.alarm.events.comparators;

import java.util.Date;

import rs.zendenix.icmynet.model.event.Event;

public class EventsDurationComparator extends EventsComparator {

	public EventsDurationComparator(String field, int direction) {
		super(field, direction);
	}

	@Override
	protected int compareField(Object f1, Object f2) {
		if(f1 instanceof Event && f2 instanceof Event){
			
			Date start = ((Event)f1).getStartTime();
			Date end = ((Event)f1).getEndTime();
			Long durationF1 = null;
			if (end != null)
			{
				// Integer division truncates: 90,500 ms gives 90 seconds, so events within the
				// same second compare equal. The start time must be set, or this throws.
				durationF1 = (end.getTime() - start.getTime()) / 1000 ;
			}
			else
			{
				// event not ended yet (e.g. media events), measure up to now
				Date now = new Date();
				durationF1 = (now.getTime() - start.getTime()) / 1000;
			}
			
			start = ((Event)f2).getStartTime();
			end = ((Event)f2).getEndTime();
			Long durationF2 = null;
			if (end != null)
			{
				durationF2 = (end.getTime() - start.getTime()) / 1000 ;
			}
			else
			{
				// event not ended yet (e.g. media events), measure up to now
				Date now = new Date();
				// Each event reads the clock separately, so two open events may be measured
				// against slightly different moments.
				durationF2 = (now.getTime() - start.getTime()) / 1000;
			}

			return durationF1.compareTo(durationF2);
		}
		
		return 0;
	}

}
