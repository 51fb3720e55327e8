/*
 * JPA entity for one event in schema event_alarm_action, with a getter and setter for every field
 * except the generated id. The setters accept any value, so keeping the level within 0 to 7 and
 * the end time after the start time rests with callers. The source address is rebuilt with
 * IPAddressFactory.createAddress from its toString text.
 */
package rs.zendenix.icmynet.model.event;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.openjpa.persistence.Externalizer;
import org.apache.openjpa.persistence.Factory;
import org.apache.openjpa.persistence.Persistent;

import rs.zendenix.icmynet.common.address.IPAddress;

/**
 * An event raised by a module (table event_alarm_action.event): open while it has no end time.
 * The level is a syslog severity, 0 (emergency) to 7 (debug). The source address is stored as
 * text.
 */
@Entity
@Table(name = "event", schema = "event_alarm_action")
public class Event implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key column is id_event rather than id, and the database identity column fills it
	 * on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id_event")
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	private Date startTime;

	/**
	 * Stays null while the event is open; setting it closes the event.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date endTime;

	private int level;

	private String activatorDescription;

	/**
	 * The toString text must parse back through createAddress, or the event cannot be loaded.
	 */
	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress sourceIP;

	/**
	 * Up to 1000 characters; a longer description fails on write.
	 */
	@Column(length = 1000)
	private String sourceDescription;

	/**
	 * Up to 4000 characters; a longer message fails on write.
	 */
	@Column(length = 4000)
	private String startMessage;

	/** the module that raised it, e.g. "medianet" */
	private String module;

	public Long getId() {
		return id;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getActivatorDescription() {
		return activatorDescription;
	}

	public void setActivatorDescription(String activatorDescription) {
		this.activatorDescription = activatorDescription;
	}

	public IPAddress getSourceIP() {
		return sourceIP;
	}

	public void setSourceIP(IPAddress sourceIP) {
		this.sourceIP = sourceIP;
	}

	public String getSourceDescription() {
		return sourceDescription;
	}

	public void setSourceDescription(String sourceDescription) {
		this.sourceDescription = sourceDescription;
	}

	public String getStartMessage() {
		return startMessage;
	}

	public void setStartMessage(String startMessage) {
		this.startMessage = startMessage;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
}
