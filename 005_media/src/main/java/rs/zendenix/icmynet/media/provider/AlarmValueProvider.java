/*
 * Feeds alarm criteria with numbers from a Flow: a threshold key name is translated to the media
 * flow field it watches, and that field's long value is read, so the criteria evaluated in
 * ConversationWrapper.update can reach them through one shared stateless instance.
 */
package rs.zendenix.icmynet.media.provider;

import rs.zendenix.icmynet.model.filter.adapter.AbstractValueProvider;
import rs.zendenix.icmynet.model.flow.Flow;
import rs.zendenix.icmynet.model.media.MediaFlowType;
import rs.zendenix.icmynet.model.media.MediaThresholdFieldKeys;

public class AlarmValueProvider extends AbstractValueProvider<String, Flow> {
	
	private static AlarmValueProvider instance = new AlarmValueProvider();
	private AlarmValueProvider() {}
	
	public static AlarmValueProvider getInstance() {
		return instance;
	}

	public Object getValue(Flow resource, String key) {
		
		Short type = null;
		
		if (key.equals(MediaThresholdFieldKeys.PKTS_DROPPED.name())) {
			type = MediaFlowType.CNTR_PKTS_DROPPED.type();
		}
		else if (key.equals(MediaThresholdFieldKeys.PKTS_LOST.name())) {
			type = MediaFlowType.TRANS_PKTS_LOST.type();
		}
		else if (key.equals(MediaThresholdFieldKeys.PKTS_LOST_RATE.name())) {
			type = MediaFlowType.TRANS_PKTS_LOST_RATE.type();
		}
		else if (key.equals(MediaThresholdFieldKeys.JITTER.name())) {
			type = MediaFlowType.RTP_JITTER_MAX.type();
		}
		
		// An unknown key and a field absent from the flow both yield 0, so the result is never
		// null and a criterion always sees a number.
		if (type != null) {
			Long value = resource.getLongFor(type);
			if (value != null) {
				return value;
			}
			else {
				return new Long(0);
			}
		}
		else {
			return new Long(0);
		}
	}
}
