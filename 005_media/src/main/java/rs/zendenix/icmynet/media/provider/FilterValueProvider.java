/*
 * Resolves the same field keys against a single Flow record, including the exporter address that a
 * flow carries; values come from the flow's getters or, for DSCP, from its typed field store.
 */
package rs.zendenix.icmynet.media.provider;

import rs.zendenix.icmynet.model.filter.adapter.AbstractValueProvider;
import rs.zendenix.icmynet.model.flow.Flow;
import rs.zendenix.icmynet.model.media.MediaFlowFieldKeys;
import rs.zendenix.icmynet.model.media.MediaFlowType;

public class FilterValueProvider extends AbstractValueProvider<String, Flow> {
	
	private static FilterValueProvider instance = new FilterValueProvider();
	private FilterValueProvider() {}
	
	public static FilterValueProvider getInstance() {
		return instance;
	}

	public Object getValue(Flow resource, String key) {
		
		if (key.equals(MediaFlowFieldKeys.SRC_IP.name())) {
			return resource.getSrcAddr();
		}
		else if (key.equals(MediaFlowFieldKeys.SRC_PORT.name())) {
			return resource.getSrcPort();
		}
		else if (key.equals(MediaFlowFieldKeys.DST_IP.name())) {
			return resource.getDstAddr();
		}
		else if (key.equals(MediaFlowFieldKeys.DST_PORT.name())) {
			return resource.getDstPort();
		}
		else if (key.equals(MediaFlowFieldKeys.PROT.name())) {
			return resource.getProtocol();
		}
		else if (key.equals(MediaFlowFieldKeys.EXP_IP.name())) {
			return resource.getExpAddr();
		}
		else if (key.equals(MediaFlowFieldKeys.DSCP.name())) {
			// DSCP is read by type code from the flow's fields and comes back as a Long, or null
			// when the flow lacks that field.
			return resource.getLongFor(MediaFlowType.IP_DSCP.type());
		}
		else if (key.equals(MediaFlowFieldKeys.NBAR.name())) {
			// A flow yields no NBAR value here, so a criterion on NBAR sees null, the same as for
			// an unknown key.
			return null;
		}
		else {
			return null;
		}
	}
}
