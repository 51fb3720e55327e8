package rs.zendenix.icmynet.model.flow;

import java.io.Serializable;

/**
 * One field of a stored flow: its NetFlow type (ids above 32767 as negative shorts) and its raw
 * big-endian bytes.
 */
public class FlowField implements Serializable {

	private static final long serialVersionUID = 1L;

	private Short type;

	private byte[] value;

	public FlowField() {
	}

	public FlowField(short type, byte[] value) {
		this.type = type;
		this.value = value;
	}

	public Short getType() {
		return type;
	}

	public byte[] getValue() {
		return value;
	}

	/** @return the value as an unsigned big-endian number, or null when it is longer than 8 bytes */
	public Long getValueAsLong() {
		// An empty value reads as 0, and an 8-byte value with its top bit set comes out negative.
		// E.g. 0x01 0x00 gives 256.
		if (value == null || value.length > 8) {
			return null;
		}
		long result = 0;
		for (byte b : value) {
			result = (result << 8) | (b & 0xFF);
		}
		return Long.valueOf(result);
	}
}
