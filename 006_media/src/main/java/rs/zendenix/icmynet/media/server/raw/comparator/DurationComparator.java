/*
 * Orders conversations by end time minus start time. It overrides compare directly, so no
 * reflection is used and compareField is never reached through compare. direction is applied to
 * that difference in the same way.
 */
package rs.zendenix.icmynet.media.server.raw.comparator;

import rs.zendenix.icmynet.model.media.MediaConversation;

public class DurationComparator extends ConversationComparator {

	protected DurationComparator(String field, int direction) {
		super(field, direction);
	}

	@Override
	protected int compareField(Object f1, Object f2) {
		return 0;
	}

	@Override
	public int compare(MediaConversation o1, MediaConversation o2) {
		Long duration1 = (o1.getEndTime() - o1.getStartTime());
		Long duration2 = (o2.getEndTime() - o2.getStartTime());
		return duration1.compareTo(duration2) * direction;
	}

}
