package rs.zendenix.icmynet.media.client.ui.status;

import java.util.Date;
import java.util.List;

/**
 * The activity bar of a group of events: one segment per start and end pair ([s1, e1, s2, e2, ...];
 * a null end is still active).
 */
public class EventGroupActivityStatus extends EventActivityStatus {

	public EventGroupActivityStatus(Date windowStart, Date windowEnd, List<Date> startEndPairs) {
		super(windowStart, windowEnd);
		// A trailing odd element has no pair and is ignored.
		for (int i = 0; i + 1 < startEndPairs.size(); i += 2)
			addSegment(startEndPairs.get(i), startEndPairs.get(i + 1));
	}
}
