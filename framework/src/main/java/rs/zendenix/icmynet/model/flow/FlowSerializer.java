package rs.zendenix.icmynet.model.flow;

import java.util.HashMap;
import java.util.Map;

/**
 * The stored form of a flow's fields: for each field its type (2 bytes), its length (2 bytes) and
 * its value. GWT-translatable.
 */
public class FlowSerializer {

	/**
	 * Fields follow the map's iteration order. E.g. type 37022 (short -28514) with a 4-byte value
	 * gives 0x90 0x9E 0x00 0x04, then the value. An empty map gives an empty array.
	 */
	public byte[] serialize(Map<Short, FlowField> fields) {
		int length = 0;
		for (FlowField field : fields.values()) {
			length += 4 + field.getValue().length;
		}
		byte[] bytes = new byte[length];
		int i = 0;
		for (FlowField field : fields.values()) {
			byte[] value = field.getValue();
			bytes[i++] = (byte) (field.getType() >> 8);
			bytes[i++] = (byte) field.getType().shortValue();
			bytes[i++] = (byte) (value.length >> 8);
			bytes[i++] = (byte) value.length;
			System.arraycopy(value, 0, bytes, i, value.length);
			i += value.length;
		}
		return bytes;
	}

	/** Fills the flow's field map from its stored form. */
	public void deserializeToMap(Flow flow) {
		Map<Short, FlowField> fields = new HashMap<Short, FlowField>();
		byte[] bytes = flow.getFieldBytes();
		int i = 0;
		// Null bytes give an empty map, and fewer than 4 trailing bytes are skipped. A repeated
		// type keeps its last value.
		while (bytes != null && i + 4 <= bytes.length) {
			short type = (short) (((bytes[i] & 0xFF) << 8) | (bytes[i + 1] & 0xFF));
			byte[] value = new byte[((bytes[i + 2] & 0xFF) << 8) | (bytes[i + 3] & 0xFF)];
			System.arraycopy(bytes, i + 4, value, 0, value.length);
			fields.put(type, new FlowField(type, value));
			i += 4 + value.length;
		}
		flow.setMap(fields);
	}
}
