package rs.zendenix.icmynet.model.netflow.params;

/**
 * What a NetFlow volume counts.
 */
public enum Content {
	/**
	 * Each constant matches one counter kept on every TrafficMinute row.
	 */
	BYTES, PACKETS, FLOWS
}
