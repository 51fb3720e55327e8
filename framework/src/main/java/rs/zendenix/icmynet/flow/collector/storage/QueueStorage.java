package rs.zendenix.icmynet.flow.collector.storage;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Bounded queue between a collector and the thread that consumes its flows. Flows that find it
 * full are dropped and counted.
 */
public class QueueStorage {

	public static final int CAPACITY = 10000;
	/** getFlow waits at most this long, so a consumer that is not interrupted still sees its stop flag. */
	private static final long POLL_MILLIS = 1000;

	/**
	 * Holds at most CAPACITY (10000) flows. offer never blocks, so the receiving thread is not
	 * held up by a slow consumer.
	 */
	private final BlockingQueue<Object> queue = new ArrayBlockingQueue<Object>(CAPACITY);
	private final AtomicLong flowsDropped = new AtomicLong();

	/**
	 * @return false when the queue is full and the flow was dropped
	 */
	public boolean putFlow(Object flow) {
		if (queue.offer(flow)) {
			return true;
		}
		flowsDropped.incrementAndGet();
		return false;
	}

	/**
	 * @return the oldest flow, or null when none arrives within a second
	 */
	public Object getFlow() throws InterruptedException {
		// An interrupt ends the wait at once with InterruptedException instead of after the
		// timeout.
		return queue.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
	}

	/**
	 * @return flows dropped because the queue was full, since the last counter reset
	 */
	public long getFlowsDropped() {
		return flowsDropped.get();
	}

	public void resetCounters() {
		// Only the drop counter is cleared; flows still queued stay.
		flowsDropped.set(0);
	}
}
