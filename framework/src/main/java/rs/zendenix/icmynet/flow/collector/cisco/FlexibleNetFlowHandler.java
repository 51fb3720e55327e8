package rs.zendenix.icmynet.flow.collector.cisco;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.collector.cisco.flow.CFlow;
import rs.zendenix.icmynet.flow.collector.cisco.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.storage.QueueStorage;

/**
 * Decodes NetFlow v9 export packets (RFC 3954, as Flexible NetFlow sends them) into one CFlow per
 * data or option record. Templates are kept per exporter address, source id and template id; data
 * that arrives before its template is dropped.
 * <p>
 * Limits (negative = no limit, 0 = nothing accepted): the exporter limit admits the first N
 * exporter addresses for the life of the handler and ignores packets from any other; the flow
 * limit caps the flow records (option records are not counted) queued between two calls of
 * resetCounters, which the service makes every minute.
 */
public class FlexibleNetFlowHandler {

	private static final Logger logger = LogManager.getLogger(FlexibleNetFlowHandler.class);
	private static final int VERSION = 9;
	private static final int HEADER_LENGTH = 20;
	private static final int TEMPLATE_FLOWSET = 0;
	private static final int OPTIONS_TEMPLATE_FLOWSET = 1;
	private static final int FIRST_DATA_FLOWSET = 256;

	private final Map<String, Template> templates = new HashMap<String, Template>();
	/**
	 * Admitted exporters are never removed, so the limit counts distinct addresses over the
	 * handler's life.
	 */
	private final Set<InetAddress> exporters = new HashSet<InetAddress>();
	private int flowLimit = -1;
	private int exporterLimit = -1;
	private final AtomicLong flows = new AtomicLong();
	private final AtomicLong overFlowLimit = new AtomicLong();
	private final AtomicLong withoutTemplate = new AtomicLong();
	private final AtomicLong refused = new AtomicLong();
	private final AtomicLong malformed = new AtomicLong();

	public void setFlowLimit(int flowLimit) {
		this.flowLimit = flowLimit;
	}

	public void setExporterLimit(int exporterLimit) {
		this.exporterLimit = exporterLimit;
	}

	/**
	 * Decodes one UDP payload, from its position to its limit, and puts its records into the
	 * storage.
	 */
	public void handle(InetAddress exporter, ByteBuffer packet, QueueStorage storage) {
		if (!allowExporter(exporter)) {
			refused.incrementAndGet();
			return;
		}
		int start = packet.position();
		int end = packet.limit();
		// The header is version, count, uptime, seconds, sequence and source id: 2+2+4+4+4+4 = 20
		// bytes.
		if (end - start < HEADER_LENGTH || u16(packet, start) != VERSION) {
			malformed.incrementAndGet();
			return;
		}
		// The source id is read unsigned, so ids of 2^31 and above key as positive numbers.
		String prefix = exporter.getHostAddress() + "/" + (packet.getInt(start + 16) & 0xFFFFFFFFL) + "/";
		int offset = start + HEADER_LENGTH;
		// Each flowset starts with a 2-byte id and a 2-byte length, and that length includes these
		// 4 bytes.
		while (offset + 4 <= end) {
			int id = u16(packet, offset);
			int length = u16(packet, offset + 2);
			// A length under 4 would never advance the offset, and one past the end would read
			// outside the packet. Either ends the packet, but flowsets already decoded stay
			// stored.
			if (length < 4 || offset + length > end) {
				malformed.incrementAndGet();
				return;
			}
			if (id == TEMPLATE_FLOWSET) {
				readTemplates(packet, offset + 4, offset + length, prefix);
			} else if (id == OPTIONS_TEMPLATE_FLOWSET) {
				readOptionsTemplates(packet, offset + 4, offset + length, prefix);
			} else if (id >= FIRST_DATA_FLOWSET) {
				Template template = templates.get(prefix + id);
				if (template == null) {
					withoutTemplate.incrementAndGet();
				} else {
					readData(packet, offset + 4, offset + length, template, exporter.getAddress(), storage);
				}
			}
			// Flowset ids 2 to 255 are reserved and skipped.
			offset += length;
		}
	}

	/**
	 * Logs and clears the counters; this also opens a new period for the flow limit.
	 */
	public void resetCounters() {
		logger.debug(flows.getAndSet(0) + " flows accepted, " + overFlowLimit.getAndSet(0) + " over the flow limit, " + withoutTemplate.getAndSet(0)
				+ " data flowsets without template, " + refused.getAndSet(0) + " packets from refused exporters, " + malformed.getAndSet(0)
				+ " malformed packets");
	}

	private boolean allowExporter(InetAddress exporter) {
		// A negative limit admits everyone. A known exporter passes even after the limit is
		// reached.
		if (exporterLimit < 0 || exporters.contains(exporter)) {
			return true;
		}
		// With a limit of 0 no exporter is ever added.
		if (exporters.size() < exporterLimit) {
			exporters.add(exporter);
			logger.info("Accepting flows from exporter " + exporter.getHostAddress() + " (" + exporters.size() + " of " + exporterLimit + ")");
			return true;
		}
		return false;
	}

	private void readTemplates(ByteBuffer packet, int offset, int end, String prefix) {
		// Each template record is an id and a field count, then one 4-byte type/length pair per
		// field.
		while (offset + 4 <= end) {
			int templateId = u16(packet, offset);
			int count = u16(packet, offset + 2);
			// A template id below 256 can only be padding.
			if (templateId < FIRST_DATA_FLOWSET) {
				return;
			}
			offset += 4;
			// For example, a count of 5 needs 20 bytes after the 4-byte record header.
			if (offset + 4 * count > end) {
				malformed.incrementAndGet();
				return;
			}
			// A template with the same key replaces the earlier one.
			templates.put(prefix + templateId, new Template(packet, offset, count, 0));
			offset += 4 * count;
		}
	}

	private void readOptionsTemplates(ByteBuffer packet, int offset, int end, String prefix) {
		// Each options template record is an id, a scope length and an option length, both lengths
		// in bytes of 4-byte field pairs.
		while (offset + 6 <= end) {
			int templateId = u16(packet, offset);
			int scopeLength = u16(packet, offset + 2);
			int optionLength = u16(packet, offset + 4);
			if (templateId < FIRST_DATA_FLOWSET) {
				return;
			}
			offset += 6;
			if (offset + scopeLength + optionLength > end) {
				malformed.incrementAndGet();
				return;
			}
			// For example, scope length 4 and option length 8 give 3 fields, of which the first is
			// a scope field.
			templates.put(prefix + templateId, new Template(packet, offset, (scopeLength + optionLength) / 4, scopeLength / 4));
			offset += scopeLength + optionLength;
		}
	}

	private void readData(ByteBuffer packet, int offset, int end, Template template, byte[] exporter, QueueStorage storage) {
		// A record length of 0 would never advance the offset.
		if (template.recordLength == 0) {
			return;
		}
		// Trailing bytes shorter than a record are padding.
		while (offset + template.recordLength <= end) {
			CFlow flow = new CFlow(exporter);
			for (int i = 0; i < template.types.length; i++) {
				byte[] value = new byte[template.lengths[i]];
				// The absolute get copies the bytes without moving the buffer's position, so
				// values outlive the buffer's reuse.
				packet.get(offset, value);
				offset += value.length;
				// Scope types (1 system, 2 interface, 3 line card, 4 cache, 5 template) reuse the
				// numbers of flow field types, so scope values are left out of the record.
				if (i >= template.scopeFields) {
					flow.addField(new CFlowField(template.types[i], value));
				}
			}
			// Only records without scope fields count against the flow limit; option records
			// always pass. With a limit of 100, the 101st flow since the last reset is counted as
			// over.
			if (template.scopeFields == 0 && flowLimit >= 0 && flows.get() >= flowLimit) {
				overFlowLimit.incrementAndGet();
			} else {
				if (template.scopeFields == 0) {
					flows.incrementAndGet();
				}
				// A full queue drops the flow inside putFlow; the flow still counts here, and the
				// drop is counted by the storage.
				storage.putFlow(flow);
			}
		}
	}

	private static int u16(ByteBuffer buffer, int index) {
		// Reads big-endian, the ByteBuffer default. The mask gives 0xFFFF as 65535, not -1.
		return buffer.getShort(index) & 0xFFFF;
	}

	/**
	 * Field types and lengths of a template; options templates put their scope fields first.
	 */
	private static class Template {
		final short[] types;
		final int[] lengths;
		final int scopeFields;
		int recordLength;

		/**
		 * recordLength is the sum of the field lengths, e.g. lengths 4, 4 and 2 give 10 bytes per
		 * record. Types stay signed shorts, as CFlowType stores them.
		 */
		Template(ByteBuffer packet, int offset, int count, int scopeFields) {
			this.types = new short[count];
			this.lengths = new int[count];
			this.scopeFields = scopeFields;
			for (int i = 0; i < count; i++) {
				types[i] = packet.getShort(offset + 4 * i);
				lengths[i] = u16(packet, offset + 4 * i + 2);
				recordLength += lengths[i];
			}
		}
	}
}
