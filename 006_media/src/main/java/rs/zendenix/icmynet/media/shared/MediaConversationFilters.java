/*
 * Filter kinds for media conversations, each usable wherever a FilterType is expected.
 */
package rs.zendenix.icmynet.media.shared;

import rs.zendenix.icmynet.view.commons.pivot.shared.FilterType;

public enum MediaConversationFilters implements FilterType {
	
	IP_FILTER,
	PORT_FILTER,
	PROTOCOL_FILTER,
	APPLICATION_NAME_FILTER,
	DSCP_FILTER,
	ID_FILTER,
	SSRC_FILTER,
	RTT_FILTER,
	JITTER_FILTER;
	
}
