package rs.zendenix.icmynet.flow.collector;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.collector.cisco.FlexibleNetFlowHandler;
import rs.zendenix.icmynet.flow.collector.storage.QueueStorage;

/**
 * Receives NetFlow export packets on a UDP port (all local addresses) and hands each one, with the
 * address of its exporter, to the handler, which puts the decoded flows into the storage.
 */
public class Collector extends Thread {

	private static final Logger logger = LogManager.getLogger(Collector.class);
	/** The receive wait is bounded so that a stop request ends the thread within this time. */
	private static final int RECEIVE_TIMEOUT_MILLIS = 500;

	private final FlexibleNetFlowHandler handler;
	private final QueueStorage storage;
	private int port = 2055;
	private volatile boolean running = true;

	public Collector(FlexibleNetFlowHandler handler, QueueStorage storage) {
		super("NetFlowCollector");
		this.handler = handler;
		this.storage = storage;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void resetCounters() {
		handler.resetCounters();
	}

	@Override
	public void run() {
		// This binds on all local addresses. try-with-resources closes the socket however the loop
		// ends.
		try (DatagramSocket socket = new DatagramSocket(port)) {
			socket.setSoTimeout(RECEIVE_TIMEOUT_MILLIS);
			logger.info("Collecting NetFlow on UDP port " + port);
			// 65535 bytes holds the largest UDP payload, so no datagram is cut short.
			byte[] buffer = new byte[65535];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			while (running && !isInterrupted()) {
				try {
					// receive shrinks the packet length to the last datagram. Resetting it lets
					// the next one use the whole buffer.
					packet.setLength(buffer.length);
					socket.receive(packet);
					// The wrapped view shares buffer, so the handler must be done with it before
					// the next receive overwrites it.
					handler.handle(packet.getAddress(), ByteBuffer.wrap(buffer, 0, packet.getLength()), storage);
				} catch (SocketTimeoutException e) {
					// Only a chance to see the stop request.
				} catch (RuntimeException e) {
					// A packet that fails to decode is logged and skipped; collection goes on.
					logger.warn("Could not decode a packet from " + packet.getAddress(), e);
				}
			}
		} catch (IOException e) {
			// A socket failure after a stop request is not logged as an error.
			if (running) {
				logger.error("NetFlow collection on port " + port + " failed", e);
			}
		}
		logger.info("NetFlow collection on port " + port + " stopped");
	}
}
