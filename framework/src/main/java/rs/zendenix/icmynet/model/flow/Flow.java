package rs.zendenix.icmynet.model.flow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.openjpa.persistence.Externalizer;
import org.apache.openjpa.persistence.Factory;
import org.apache.openjpa.persistence.Persistent;

import rs.zendenix.icmynet.common.address.IPAddress;

/**
 * One flow record of an exporter (table flow.flow): its 5-tuple, its exporter, its interval in
 * epoch milliseconds and all its raw fields, which are stored in one column in the form of
 * {@link FlowSerializer}. Addresses are stored as text.
 */
@Entity
@Table(name = "flow")
public class Flow implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * OpenJPA stores each address, including dstAddr and expAddr below, as its toString text and
	 * rebuilds it with createAddress on load, so the two must round-trip.
	 */
	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress srcAddr;

	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress dstAddr;

	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress expAddr;

	/**
	 * Ports are nullable; protocol is a primitive and reads 0 when never set.
	 */
	private Integer srcPort;

	private Integer dstPort;

	private int protocol;

	private long flowStart;

	private long flowEnd;

	/**
	 * Written only by writeFields; the map is the working copy and these bytes are its stored
	 * form.
	 */
	@Column(name = "fields")
	private byte[] fieldBytes;

	/**
	 * Not stored itself; it is rebuilt from fieldBytes on load.
	 */
	@Transient
	private Map<Short, FlowField> map = new HashMap<Short, FlowField>();

	public Long getId() {
		return id;
	}

	public IPAddress getSrcAddr() {
		return srcAddr;
	}

	public void setSrcAddr(IPAddress srcAddr) {
		this.srcAddr = srcAddr;
	}

	public IPAddress getDstAddr() {
		return dstAddr;
	}

	public void setDstAddr(IPAddress dstAddr) {
		this.dstAddr = dstAddr;
	}

	public IPAddress getExpAddr() {
		return expAddr;
	}

	public void setExpAddr(IPAddress expAddr) {
		this.expAddr = expAddr;
	}

	public Integer getSrcPort() {
		return srcPort;
	}

	public void setSrcPort(Integer srcPort) {
		this.srcPort = srcPort;
	}

	public Integer getDstPort() {
		return dstPort;
	}

	public void setDstPort(Integer dstPort) {
		this.dstPort = dstPort;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public long getFlowStart() {
		return flowStart;
	}

	public void setFlowStart(long flowStart) {
		this.flowStart = flowStart;
	}

	public long getFlowEnd() {
		return flowEnd;
	}

	public void setFlowEnd(long flowEnd) {
		this.flowEnd = flowEnd;
	}

	/**
	 * One field per type: a second field with the same type replaces the first.
	 */
	public void addField(FlowField field) {
		map.put(field.getType(), field);
	}

	public FlowField getField(short type) {
		return map.get(type);
	}

	public Map<Short, FlowField> getMap() {
		return map;
	}

	public void setMap(Map<Short, FlowField> map) {
		this.map = map;
	}

	/** @return the field as an unsigned number, or null when the flow has no such field */
	public Long getLongFor(short type) {
		FlowField field = map.get(type);
		return field == null ? null : field.getValueAsLong();
	}

	/** @return the low 16 bits of the field, or null when the flow has no such field */
	public Short getShortFor(short type) {
		Long value = getLongFor(type);
		// E.g. a value of 0xFF 0xFE reads as 65534 from getLongFor and as -2 here.
		return value == null ? null : Short.valueOf((short) value.longValue());
	}

	public byte[] getFieldBytes() {
		return fieldBytes;
	}

	/**
	 * Runs before every insert and update, so fields added to the map reach the column only when
	 * the entity is saved.
	 */
	@PrePersist
	@PreUpdate
	void writeFields() {
		fieldBytes = new FlowSerializer().serialize(map);
	}

	/**
	 * Replaces the map after a load, dropping any fields added to the old one.
	 */
	@PostLoad
	void readFields() {
		new FlowSerializer().deserializeToMap(this);
	}
}
