package rs.zendenix.icmynet.model.netflow.patterns;

import java.util.Date;

/**
 * A pattern's bytes of one port in one interval (duration in minutes), by direction and by the
 * side of the flow the port is on (source or destination).
 */
public class PatternSubnetService {

	private final Date startTime;
	private final int duration;
	/**
	 * Boxed, unlike the counters.
	 */
	private final Integer portNumber;
	private final long bytesOutSrc, bytesOutDst, bytesInSrc, bytesInDst;

	/**
	 * Byte arguments come out before in, and within each direction source before destination.
	 */
	public PatternSubnetService(Date startTime, int duration, Integer portNumber, long bytesOutSrc, long bytesOutDst, long bytesInSrc,
			long bytesInDst) {
		this.startTime = startTime;
		this.duration = duration;
		this.portNumber = portNumber;
		this.bytesOutSrc = bytesOutSrc;
		this.bytesOutDst = bytesOutDst;
		this.bytesInSrc = bytesInSrc;
		this.bytesInDst = bytesInDst;
	}

	public Date getStartTime() {
		return startTime;
	}

	public int getDuration() {
		return duration;
	}

	public Integer getPortNumber() {
		return portNumber;
	}

	/**
	 * The port is on the flow's source side. The Dst getters count the destination side.
	 */
	public long getBytesOutSrc() {
		return bytesOutSrc;
	}

	public long getBytesOutDst() {
		return bytesOutDst;
	}

	public long getBytesInSrc() {
		return bytesInSrc;
	}

	public long getBytesInDst() {
		return bytesInDst;
	}
}
