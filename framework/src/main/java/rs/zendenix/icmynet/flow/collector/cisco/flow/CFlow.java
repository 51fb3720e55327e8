package rs.zendenix.icmynet.flow.collector.cisco.flow;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One decoded NetFlow data or option record, with the address of the exporter that sent it.
 */
public class CFlow {

	private final byte[] exporterAddress;
	/**
	 * Keyed by field type, a second field of one type replaces the first but keeps the first one's
	 * place in iteration order.
	 */
	private final Map<Short, CFlowField> fields = new LinkedHashMap<Short, CFlowField>();

	public CFlow(byte[] exporterAddress) {
		this.exporterAddress = exporterAddress;
	}

	public void addField(CFlowField field) {
		fields.put(field.getType(), field);
	}

	/**
	 * @return the raw bytes of the field of that type, or null when the record has none
	 */
	public byte[] get(short type) {
		CFlowField field = fields.get(type);
		return field == null ? null : field.getValue();
	}

	public CFlowField getField(short type) {
		return fields.get(type);
	}

	public Map<Short, CFlowField> getFields() {
		// This is the live map, so changes through it change the record.
		return fields;
	}

	/**
	 * @return the 4 or 16 address bytes of the exporter (the UDP source of the packet)
	 */
	public byte[] getExporterAddress() {
		return exporterAddress;
	}
}
