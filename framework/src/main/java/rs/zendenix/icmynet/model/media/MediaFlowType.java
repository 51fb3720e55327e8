package rs.zendenix.icmynet.model.media;

import java.util.HashMap;

/**
 * The NetFlow v9 field types of media (Performance Monitor) records. Types above 32767 are kept
 * as (short) (0xFFFF & id), as the collector keys them.
 */
public enum MediaFlowType {

	CNTR_BYTES(1),
	CNTR_PKTS(2),
	INPUT_SNMP(10),
	OUTPUT_SNMP(14),
	IP_TTL(192),
	IP_DSCP(195),
	CNTR_PKTS_DROPPED(37000),
	RATE_BYTES(37003),
	CNTR_MEDIA_BYTES(37004),
	RATE_MEDIA_BYTES(37006),
	CNTR_MEDIA_PKTS(37007),
	RATE_MEDIA_PKTS(37009),
	RATE_VAR_MEDIA_PKTS(37010),
	MEDIA_EVENT_ERROR(37011),
	MEDIA_EVENT_MONITOR(37012),
	MON_INT_START_TIME(37013),
	TRANS_PKTS_EXPECT(37014),
	TRANS_RTT(37016),
	TRANS_PKTS_LOSS_EVENTS(37017),
	TRANS_PKTS_LOST(37019),
	TRANS_PKTS_LOST_RATE(37021),
	RTP_SSRC(37022),
	RTP_JITTER(37023),
	RTP_JITTER_MIN(37024),
	RTP_JITTER_MAX(37025);

	/**
	 * Filled only after every constant exists; the constructor must not use it, as it is still
	 * null then.
	 */
	private static final HashMap<Short, MediaFlowType> byType = new HashMap<Short, MediaFlowType>();

	static {
		for (MediaFlowType t : values()) {
			byType.put(t.type, t);
		}
	}

	private final short type;

	private MediaFlowType(int type) {
		// Keeps the low 16 bits as a signed short: 37022 becomes -28514, while 192 stays 192.
		// Lookups must pass the same signed value.
		this.type = (short) (0xFFFF & type);
	}

	public short type() {
		return type;
	}

	/** @return the name of the type, or "UNK" for a type not listed here */
	public static String getTypeName(short type) {
		MediaFlowType t = byType.get(type);
		return t == null ? "UNK" : t.name();
	}
}
