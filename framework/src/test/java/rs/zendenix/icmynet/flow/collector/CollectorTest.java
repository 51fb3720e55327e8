/*
 * Tests the NetFlow version 9 collection path: packets built byte by byte go to the handler,
 * directly or over UDP, and the decoded flows are read back from the queue. The helpers build the
 * 20-byte packet header and padded flowsets; JUnit makes a new instance per test, so the handler's
 * templates and counters and the queue start empty each time.
 */
package rs.zendenix.icmynet.flow.collector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.junit.Test;

import rs.zendenix.icmynet.flow.collector.cisco.FlexibleNetFlowHandler;
import rs.zendenix.icmynet.flow.collector.cisco.flow.CFlow;
import rs.zendenix.icmynet.flow.collector.cisco.flow.CFlowType;
import rs.zendenix.icmynet.flow.collector.storage.QueueStorage;

public class CollectorTest {

	/**
	 * Field type 37004 does not fit a signed short; the cast keeps its 16-bit pattern, which Java
	 * reads as -28532.
	 */
	private static final short MEDIA_BYTES = (short) 37004;
	/** Template 257: one 4-byte CNTR_MEDIA_BYTES field. */
	private static final byte[] COUNTER_TEMPLATE = flowset(0, shorts(257, 1, 37004, 4));

	private final QueueStorage queue = new QueueStorage();
	private final FlexibleNetFlowHandler handler = new FlexibleNetFlowHandler();

	@Test
	public void collectorDecodesTemplateAndDataFromUdp() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port; the probe is closed at once so the
		// collector can bind it.
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		Collector collector = new Collector(handler, queue);
		collector.setPort(port);
		collector.start();
		// Template 256 lists six field types with lengths 4, 4, 2, 2, 1 and 4, which sum to the
		// 17-byte record below.
		byte[] template = packet(5, flowset(0, shorts(256, 6, 8, 4, 12, 4, 7, 2, 11, 2, 4, 1, 37004, 4)));
		// 17 bytes, padded to 20 in its flowset
		byte[] record = ByteBuffer.allocate(17).put(new byte[] { 10, 0, 0, 1, 10, 0, 0, 2 }).putShort((short) 40000).putShort((short) 5004)
				.put((byte) 17).putInt((int) 3000000000L).array();
		byte[] data = packet(5, flowset(256, record));
		CFlow flow = null;
		try (DatagramSocket sender = new DatagramSocket()) {
			InetAddress local = InetAddress.getByName("127.0.0.1");
			// The collector thread binds its socket after start: send again until a flow comes out.
			for (int i = 0; i < 10 && flow == null; i++) {
				sender.send(new DatagramPacket(template, template.length, local, port));
				sender.send(new DatagramPacket(data, data.length, local, port));
				flow = (CFlow) queue.getFlow();
			}
		}
		// Clears the running flag and interrupts the thread, then waits up to 2000 ms and checks
		// that it ended.
		collector.setRunning(false);
		collector.interrupt();
		collector.join(2000);
		assertFalse(collector.isAlive());

		// The exporter address comes from the UDP sender, not from the packet body.
		assertArrayEquals(new byte[] { 127, 0, 0, 1 }, flow.getExporterAddress());
		assertEquals(6, flow.getFields().size());
		assertArrayEquals(new byte[] { 10, 0, 0, 1 }, flow.get(CFlowType.IPV4_SRC_ADDR.type()));
		assertArrayEquals(new byte[] { 10, 0, 0, 2 }, flow.get(CFlowType.IPV4_DST_ADDR.type()));
		assertEquals(Integer.valueOf(40000), flow.getField(CFlowType.L4_SRC_PORT.type()).getValueAsInteger());
		assertEquals(Integer.valueOf(5004), flow.getField(CFlowType.L4_DST_PORT.type()).getValueAsInteger());
		assertEquals(Integer.valueOf(17), flow.getField(CFlowType.PROTOCOL.type()).getValueAsInteger());
		// The counter was written as the int bit pattern of 3000000000, so this passes only when
		// the four bytes are read as unsigned.
		assertEquals(Long.valueOf(3000000000L), flow.getField(MEDIA_BYTES).getValueAsLong());
		assertNull(flow.get(CFlowType.IPV6_SRC_ADDR.type()));
	}

	@Test
	public void optionRecordKeepsOptionFieldsWithoutScope() throws Exception {
		// Options template 258: scope System (4 bytes); options APPLICATION_ID 95, NAME 96, DESC 94
		byte[] template = flowset(1, shorts(258, 4, 12, 1, 4, 95, 4, 96, 8, 94, 8));
		// The 24-byte record follows the template's field lengths: 4 for the scope, then 4, 8 and
		// 8 for the three options.
		byte[] record = ByteBuffer.allocate(24).putInt(7).put(new byte[] { 3, 0, 0, 80 }).put("rtp\0\0\0\0\0".getBytes())
				.put("RTP\0\0\0\0\0".getBytes()).array();
		send("192.0.2.1", packet(0, template, flowset(258, record)));

		CFlow flow = (CFlow) queue.getFlow();
		// Only the three option fields come out; the scope field of type 1 is left out.
		assertEquals(3, flow.getFields().size());
		assertNull(flow.get((short) 1));
		assertArrayEquals(new byte[] { 3, 0, 0, 80 }, flow.get((short) 95));
		assertArrayEquals("rtp\0\0\0\0\0".getBytes(), flow.get((short) 96));
		assertArrayEquals("RTP\0\0\0\0\0".getBytes(), flow.get((short) 94));
	}

	@Test
	public void dataWithoutItsTemplateIsDropped() throws Exception {
		send("192.0.2.1", packet(0, counters(1)));
		send("192.0.2.1", packet(0, COUNTER_TEMPLATE));
		// templates belong to one exporter and source id
		send("192.0.2.1", packet(1, counters(2)));
		// Counter 1 came before the template, counter 2 under another source id and counter 3 from
		// another exporter, so counter 4 is the first flow queued.
		send("192.0.2.2", packet(0, counters(3)));
		send("192.0.2.1", packet(0, counters(4)));
		assertEquals(4, nextCounter());
	}

	@Test
	public void exportersOverTheLimitAreRefused() throws Exception {
		handler.setExporterLimit(1);
		send("192.0.2.1", packet(0, COUNTER_TEMPLATE, counters(1)));
		// With a limit of one exporter, the second exporter and its counter 2 are refused while
		// the first keeps working.
		send("192.0.2.2", packet(0, COUNTER_TEMPLATE, counters(2)));
		send("192.0.2.1", packet(0, counters(3)));
		assertEquals(1, nextCounter());
		assertEquals(3, nextCounter());
	}

	@Test
	public void flowsOverTheLimitWaitForTheCounterReset() throws Exception {
		handler.setFlowLimit(1);
		// Two records against a limit of one: counter 2 is dropped, and counter 3 passes only
		// because resetCounters cleared the count.
		send("192.0.2.1", packet(0, COUNTER_TEMPLATE, counters(1, 2)));
		handler.resetCounters();
		send("192.0.2.1", packet(0, counters(3)));
		assertEquals(1, nextCounter());
		assertEquals(3, nextCounter());
	}

	@Test
	public void fullQueueCountsDrops() throws Exception {
		for (int i = 0; i < QueueStorage.CAPACITY; i++) {
			assertTrue(queue.putFlow(i));
		}
		assertFalse(queue.putFlow(-1));
		assertEquals(1, queue.getFlowsDropped());
		queue.resetCounters();
		assertEquals(0, queue.getFlowsDropped());
		// resetCounters clears the drop count but keeps the queued flows; the oldest, 0, comes out
		// first.
		assertEquals(0, queue.getFlow());
		// an empty queue answers null after its wait
		assertNull(new QueueStorage().getFlow());
	}

	private void send(String exporter, byte[] packet) throws Exception {
		// Calls the handler directly, without a socket, with the given address as the exporter.
		handler.handle(InetAddress.getByName(exporter), ByteBuffer.wrap(packet), queue);
	}

	private long nextCounter() throws InterruptedException {
		return ((CFlow) queue.getFlow()).getField(MEDIA_BYTES).getValueAsLong();
	}

	/** A data flowset of template 257, one record per value. */
	private static byte[] counters(int... values) {
		ByteBuffer body = ByteBuffer.allocate(4 * values.length);
		for (int v : values) {
			body.putInt(v);
		}
		return flowset(257, body.array());
	}

	private static byte[] packet(int sourceId, byte[]... flowsets) {
		// The header is 20 bytes: version 9, flowset count, uptime 123456, current Unix seconds,
		// sequence 1 and the source id.
		int length = 20;
		for (byte[] f : flowsets) {
			length += f.length;
		}
		ByteBuffer b = ByteBuffer.allocate(length);
		b.putShort((short) 9).putShort((short) flowsets.length).putInt(123456).putInt((int) (System.currentTimeMillis() / 1000)).putInt(1)
				.putInt(sourceId);
		for (byte[] f : flowsets) {
			b.put(f);
		}
		return b.array();
	}

	/** A flowset: id, length and the body padded to 4 bytes. */
	private static byte[] flowset(int id, byte[] body) {
		// Rounds the body up to a multiple of 4, e.g. 17 bytes gives 4 + 20 = 24; the zero-filled
		// buffer supplies the padding.
		int length = 4 + (body.length + 3) / 4 * 4;
		return ByteBuffer.allocate(length).putShort((short) id).putShort((short) length).put(body).array();
	}

	private static byte[] shorts(int... values) {
		ByteBuffer b = ByteBuffer.allocate(2 * values.length);
		for (int v : values) {
			b.putShort((short) v);
		}
		return b.array();
	}
}
