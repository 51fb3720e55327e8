package rs.zendenix.icmynet.flow.collector.cisco.flow;

/**
 * NetFlow v9 field types (RFC 3954) that the flow consumers read by name.
 */
public enum CFlowType {

	PROTOCOL(4),
	L4_SRC_PORT(7),
	IPV4_SRC_ADDR(8),
	L4_DST_PORT(11),
	IPV4_DST_ADDR(12),
	IPV6_SRC_ADDR(27),
	IPV6_DST_ADDR(28);

	/**
	 * Kept as a short to match the Short keys of CFlow, so type() can go straight to CFlow.get.
	 */
	private final short type;

	private CFlowType(int type) {
		// Field types are unsigned 16-bit; types above 32767 become negative shorts, as CFlow keys do.
		this.type = (short) (0xFFFF & type);
	}

	public short type() {
		return type;
	}
}
