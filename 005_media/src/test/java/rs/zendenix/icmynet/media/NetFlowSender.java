package rs.zendenix.icmynet.media;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * Builds NetFlow v9 packets as a router's media monitor exports them, and sends them to 127.0.0.1
 * from the loopback address 127.0.0.n of exporter n. Media records go from 10.0.0.1:40000 to
 * 10.0.0.2:dstPort over UDP.
 */
class NetFlowSender {

	/** Template 256: type and length of each field of a media record. */
	private static final int[] MEDIA_FIELDS = { 8, 4, 12, 4, 7, 2, 11, 2, 4, 1, 37022, 4, 37013, 8, 37011, 1, 37012, 1, 37004, 4, 1, 4, 37025, 4, 95, 4 };

	/**
	 * Flowset id 0 carries templates. The collector needs template 256 before it can parse any
	 * media flowset, so send this ahead of or with the first records.
	 */
	static final byte[] TEMPLATE = flowset(0, template());

	static void send(int exporter, int port, byte[]... flowsets) throws Exception {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		// Header: version 9, count set to the number of flowsets, uptime 1000 ms, export time in
		// Unix seconds, sequence 1 and source id 0.
		packet.write(ByteBuffer.allocate(20).putShort((short) 9).putShort((short) flowsets.length).putInt(1000).putInt((int) (System.currentTimeMillis() / 1000))
				.putInt(1).putInt(0).array());
		for (byte[] flowset : flowsets) {
			packet.write(flowset);
		}
		byte[] bytes = packet.toByteArray();
		// Binding to 127.0.0.n makes the source address identify exporter n. Port 0 takes any free
		// local port.
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0." + exporter, 0))) {
			socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), port));
		}
	}

	/**
	 * A data flowset of media records, each made by {@link #record}.
	 */
	static byte[] media(byte[]... records) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] record : records) {
			body.write(record, 0, record.length);
		}
		return flowset(256, body.toByteArray());
	}

	/**
	 * @param start the interval start in Unix seconds, sent as NTP time: seconds since 1900 and a
	 *            32-bit fraction
	 * @param event the media event field: 0, or 2 for the stop record that ends the conversation
	 * @param jitter the maximum RTP jitter in microseconds
	 * @param nbar the NBAR application id, 0 for none
	 */
	static byte[] record(int dstPort, long ssrc, double start, int event, long bytes, long jitter, int nbar) {
		// 43 bytes, the sum of the field lengths in MEDIA_FIELDS. The casts go through long
		// because NTP seconds pass 2^31; the low 32 bits are kept. For example, start 0.5 gives a
		// fraction of 0x80000000.
		return ByteBuffer.allocate(43).put(new byte[] { 10, 0, 0, 1, 10, 0, 0, 2 }).putShort((short) 40000).putShort((short) dstPort).put((byte) 17)
				.putInt((int) ssrc).putInt((int) (long) (start + 2208988800L)).putInt((int) (long) (start % 1 * 0x100000000L)).put((byte) event).put((byte) 0)
				.putInt((int) bytes).putInt(event == 2 ? 0 : (int) bytes + 400).putInt((int) jitter).putInt(nbar).array();
	}

	/**
	 * An options template (257: scope System; APPLICATION_ID, APPLICATION_NAME, APPLICATION_DESC)
	 * and its record naming one NBAR application.
	 */
	static byte[] nbar(int id, String name) {
		// Scope length 4, option length 12 (three fields of 4 bytes each), scope type 1 with
		// length 4. Then come id 95 (4 bytes), 96 (16) and 94 (16): 22 bytes in all.
		ByteBuffer template = ByteBuffer.allocate(22).putShort((short) 257).putShort((short) 4).putShort((short) 12).putShort((short) 1).putShort((short) 4);
		template.putShort((short) 95).putShort((short) 4).putShort((short) 96).putShort((short) 16).putShort((short) 94).putShort((short) 16);
		// Scope 4, id 4 and two 16-byte texts make 40 bytes. The name plus " media" must fit 16
		// bytes, so the name can be at most 10 ASCII characters.
		ByteBuffer record = ByteBuffer.allocate(40).putInt(1).putInt(id).put(text(name)).put(text(name + " media"));
		return concat(flowset(1, template.array()), flowset(257, record.array()));
	}

	private static byte[] template() {
		// MEDIA_FIELDS holds type and length pairs, so the field count is half its length: 13.
		ByteBuffer b = ByteBuffer.allocate(4 + 2 * MEDIA_FIELDS.length).putShort((short) 256).putShort((short) (MEDIA_FIELDS.length / 2));
		for (int v : MEDIA_FIELDS) {
			b.putShort((short) v);
		}
		return b.array();
	}

	/** 16 bytes of ASCII, NUL-padded */
	private static byte[] text(String s) {
		// Bytes not written stay zero. More than 16 bytes throws BufferOverflowException.
		return ByteBuffer.allocate(16).put(s.getBytes()).array();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		return ByteBuffer.allocate(a.length + b.length).put(a).put(b).array();
	}

	/** A flowset: id, length and the body padded to 4 bytes. */
	private static byte[] flowset(int id, byte[] body) {
		// Rounds the body up to a multiple of 4, with zero padding. A 43-byte record gives 44, so
		// the flowset length is 48.
		int length = 4 + (body.length + 3) / 4 * 4;
		return ByteBuffer.allocate(length).putShort((short) id).putShort((short) length).put(body).array();
	}
}
