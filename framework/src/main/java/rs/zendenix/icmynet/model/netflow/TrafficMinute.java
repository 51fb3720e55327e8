package rs.zendenix.icmynet.model.netflow;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The NetFlow traffic of one minute (startTime, truncated to the minute) on one exporter
 * interface in one direction, between one source and one destination (address and port) with
 * one IP protocol. The collector adds a row per such key and minute; the dashboard statistics
 * (manager.netflow.*) sum these rows.
 */
@Entity
@Table(name = "traffic_minute")
public class TrafficMinute {

	/** Length of one row's interval, in minutes. */
	public static final int DURATION = 1;

	/** Traffic entering (IN) or leaving (OUT) the exporter through the interface. */
	public enum Direction {
		IN, OUT
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Always on a whole minute. Two rows of the same key differ only in this column.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "start_time", nullable = false)
	private Date startTime;

	@Column(name = "exporter_address", nullable = false)
	private String exporterAddress;

	/**
	 * Primitive int columns, like the ports below, read 0 rather than null when unset.
	 */
	@Column(name = "interface_number")
	private int interfaceNumber;

	/**
	 * Stored by name, so renaming a constant breaks existing rows.
	 */
	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	private Direction direction;

	@Column(name = "src_address", nullable = false)
	private String srcAddress;

	@Column(name = "src_port")
	private int srcPort;

	@Column(name = "dst_address", nullable = false)
	private String dstAddress;

	@Column(name = "dst_port")
	private int dstPort;

	/**
	 * The IP protocol number, for example 6 for TCP or 17 for UDP.
	 */
	private int protocol;

	/**
	 * bytes, packets and flows are the counters of this key over this one minute.
	 */
	private long bytes;

	private long packets;

	private long flows;

	public TrafficMinute() {
	}

	/**
	 * Source comes before destination in the arguments, and the counters are in the order bytes,
	 * packets, flows.
	 */
	public TrafficMinute(Date startTime, String exporterAddress, int interfaceNumber, Direction direction, String srcAddress, int srcPort,
			String dstAddress, int dstPort, int protocol, long bytes, long packets, long flows) {
		this.startTime = startTime;
		this.exporterAddress = exporterAddress;
		this.interfaceNumber = interfaceNumber;
		this.direction = direction;
		this.srcAddress = srcAddress;
		this.srcPort = srcPort;
		this.dstAddress = dstAddress;
		this.dstPort = dstPort;
		this.protocol = protocol;
		this.bytes = bytes;
		this.packets = packets;
		this.flows = flows;
	}

	public Long getId() {
		return id;
	}

	public Date getStartTime() {
		return startTime;
	}

	public String getExporterAddress() {
		return exporterAddress;
	}

	public int getInterfaceNumber() {
		return interfaceNumber;
	}

	public Direction getDirection() {
		return direction;
	}

	public String getSrcAddress() {
		return srcAddress;
	}

	public int getSrcPort() {
		return srcPort;
	}

	public String getDstAddress() {
		return dstAddress;
	}

	public int getDstPort() {
		return dstPort;
	}

	public int getProtocol() {
		return protocol;
	}

	public long getBytes() {
		return bytes;
	}

	public long getPackets() {
		return packets;
	}

	public long getFlows() {
		return flows;
	}
}
