/*
 * Holds one immutable row of per-interval totals. Bytes, packets and flows are each split into
 * outgoing and incoming, set once by the constructor and then only read through the getters.
 */
package rs.zendenix.icmynet.model.netflow.patterns;

import java.util.Date;

/**
 * A pattern's traffic totals of one interval (duration in minutes), by direction.
 */
public class PatternSubnetTotal {

	private final Date startTime;
	private final int duration;
	private final long bytesOut, bytesIn, packetsOut, packetsIn, flowsOut, flowsIn;

	/**
	 * The arguments come in out/in pairs per measure: bytes, then packets, then flows. Swapping
	 * two longs still compiles, so callers must keep this order.
	 */
	public PatternSubnetTotal(Date startTime, int duration, long bytesOut, long bytesIn, long packetsOut, long packetsIn, long flowsOut,
			long flowsIn) {
		this.startTime = startTime;
		this.duration = duration;
		this.bytesOut = bytesOut;
		this.bytesIn = bytesIn;
		this.packetsOut = packetsOut;
		this.packetsIn = packetsIn;
		this.flowsOut = flowsOut;
		this.flowsIn = flowsIn;
	}

	public Date getStartTime() {
		return startTime;
	}

	public int getDuration() {
		return duration;
	}

	public long getBytesOut() {
		return bytesOut;
	}

	public long getBytesIn() {
		return bytesIn;
	}

	public long getPacketsOut() {
		return packetsOut;
	}

	public long getPacketsIn() {
		return packetsIn;
	}

	public long getFlowsOut() {
		return flowsOut;
	}

	public long getFlowsIn() {
		return flowsIn;
	}
}
