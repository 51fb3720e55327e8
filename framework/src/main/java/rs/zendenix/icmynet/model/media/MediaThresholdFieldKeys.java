package rs.zendenix.icmynet.model.media;

/**
 * Field names that media alarm criteria test.
 */
public enum MediaThresholdFieldKeys {
	/**
	 * PKTS_LOST and PKTS_LOST_RATE are separate fields, a count and a rate.
	 */
	PKTS_DROPPED, PKTS_LOST, PKTS_LOST_RATE, JITTER
}
