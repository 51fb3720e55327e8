/*
 * An immutable result row carrying the outgoing and incoming byte totals of one exporter interface
 * over an interval that starts at startTime. The exporter address is kept as text and is turned
 * into an IPAddress on each getExporterAddress call.
 */
package rs.zendenix.icmynet.model.netflow.interfaces;

import java.util.Date;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;

/**
 * The bytes of one exporter interface in one interval (duration in minutes), by direction.
 */
public class ExporterInterfaceTotal {

	/**
	 * The Date reference is kept and returned as it is, so the caller and this object share one
	 * mutable Date.
	 */
	private final Date startTime;
	private final int duration;
	private final String exporterAddress;
	private final int interfaceNumber;
	/**
	 * In the constructor, bytesOut comes before bytesIn.
	 */
	private final long bytesOut, bytesIn;

	public ExporterInterfaceTotal(Date startTime, int duration, String exporterAddress, int interfaceNumber, long bytesOut, long bytesIn) {
		this.startTime = startTime;
		this.duration = duration;
		this.exporterAddress = exporterAddress;
		this.interfaceNumber = interfaceNumber;
		this.bytesOut = bytesOut;
		this.bytesIn = bytesIn;
	}

	public Date getStartTime() {
		return startTime;
	}

	public int getDuration() {
		return duration;
	}

	public IPAddress getExporterAddress() {
		// Parses the stored text through IPAddressFactory.createAddress on every call; the result
		// is not cached.
		return IPAddressFactory.createAddress(exporterAddress);
	}

	public int getInterfaceNumber() {
		return interfaceNumber;
	}

	public long getBytesOut() {
		return bytesOut;
	}

	public long getBytesIn() {
		return bytesIn;
	}
}
