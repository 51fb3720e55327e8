/*
 * Resolves field keys against an aggregated MediaConversation rather than a raw flow record,
 * returning the conversation's own getter values; one shared instance serves every caller because
 * the provider keeps no state of its own.
 */
package rs.zendenix.icmynet.media.provider;

import rs.zendenix.icmynet.model.filter.adapter.AbstractValueProvider;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.model.media.MediaFlowFieldKeys;

public class ApplicationValueProvider extends AbstractValueProvider<String, MediaConversation> {
	
	private static ApplicationValueProvider instance = new ApplicationValueProvider();
	private ApplicationValueProvider() {}
	
	public static ApplicationValueProvider getInstance() {
		return instance;
	}

	/**
	 * Keys are matched against the MediaFlowFieldKeys constant names, so matching is exact and
	 * case-sensitive, and a null key throws before any branch is tried.
	 */
	public Object getValue(MediaConversation resource, String key) {
		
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
		else if (key.equals(MediaFlowFieldKeys.DSCP.name())) {
			return resource.getDSCP();
		}
		else if (key.equals(MediaFlowFieldKeys.NBAR.name())) {
			return resource.getNBAR();
		}
		else {
			return null;
		}
	}
}
