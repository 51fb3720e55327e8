package rs.zendenix.icmynet.flow.collector.cisco.flow;

/**
 * One field of a decoded NetFlow record: its type and its raw big-endian bytes.
 */
public class CFlowField {

	private final short type;
	private final byte[] value;

	public CFlowField(short type, byte[] value) {
		this.type = type;
		this.value = value;
	}

	public short getType() {
		return type;
	}

	public int getLength() {
		return value.length;
	}

	public byte[] getValue() {
		// This is the stored array itself, so changing it changes the field.
		return value;
	}

	/**
	 * @return the value as an unsigned big-endian number, or null when it is longer than 4 bytes
	 */
	public Integer getValueAsInteger() {
		return value.length > 4 ? null : Integer.valueOf((int) unsigned());
	}

	/**
	 * @return the value as an unsigned big-endian number, or null when it is longer than 8 bytes
	 */
	public Long getValueAsLong() {
		return value.length > 8 ? null : Long.valueOf(unsigned());
	}

	private long unsigned() {
		// Each byte is shifted in unsigned, e.g. 01 00 gives 256; an empty value gives 0.
		long result = 0;
		for (byte b : value) {
			result = (result << 8) | (b & 0xFF);
		}
		return result;
	}
}
