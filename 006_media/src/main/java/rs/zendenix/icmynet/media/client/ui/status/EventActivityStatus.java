/*
 * Draws a 100 by 10 pixel bar for a time window and places one panel per activity segment on it,
 * mapping milliseconds to pixels linearly. The public constructor adds a single segment;
 * subclasses use the protected constructor and call addSegment once per segment.
 */
package rs.zendenix.icmynet.media.client.ui.status;

import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;

import java.util.Date;

/**
 * A bar for the time window with a segment where the event was active in it (to the window's end
 * when it has no end yet).
 */
public class EventActivityStatus extends Composite {

	private static final int WIDTH = 100;
	private static final int HEIGHT = 10;

	private final AbsolutePanel bar = new AbsolutePanel();
	private final Date windowStart;
	private final Date windowEnd;

	public EventActivityStatus(Date windowStart, Date windowEnd, Date start, Date end) {
		this(windowStart, windowEnd);
		addSegment(start, end);
	}

	protected EventActivityStatus(Date windowStart, Date windowEnd) {
		this.windowStart = windowStart;
		this.windowEnd = windowEnd;
		initWidget(bar);
		bar.setPixelSize(WIDTH, HEIGHT);
		setStyleName("event-activity-status");
	}

	protected void addSegment(Date start, Date end) {
		long from = windowStart.getTime();
		// Kept at 1 ms or more so that an empty window never divides by zero.
		long span = Math.max(1, windowEnd.getTime() - from);
		long segmentStart = Math.max(start.getTime(), from);
		long segmentEnd = end == null ? windowEnd.getTime() : Math.min(end.getTime(), windowEnd.getTime());
		// A null end runs the segment to the window's end. A segment that ends before the window
		// starts, or starts after it ends, gets segmentEnd below segmentStart and is dropped.
		if (segmentEnd < segmentStart)
			return;
		SimplePanel segment = new SimplePanel();
		segment.setStyleName(end == null ? "event-activity-active" : "event-activity-segment");
		// Example: a one-hour window with a segment over its second half gives a width of
		// 1800000*100/3600000 = 50 px at left 50. The width is never less than 1 px.
		segment.setPixelSize((int) Math.max(1, (segmentEnd - segmentStart) * WIDTH / span), HEIGHT);
		bar.add(segment, (int) ((segmentStart - from) * WIDTH / span), 0);
	}
}
