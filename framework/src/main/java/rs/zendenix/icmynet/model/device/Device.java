/*
 * JPA entity for a network device with its IP address and an ordered list of SNMP policies. The
 * address is written through toString and rebuilt by IPAddressFactory.createAddress, and the
 * policies load eagerly with the device. The order of the policy list is kept in a column, so
 * getFirstPolicy picks the same policy after every reload.
 */
package rs.zendenix.icmynet.model.device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.apache.openjpa.persistence.Externalizer;
import org.apache.openjpa.persistence.Factory;
import org.apache.openjpa.persistence.Persistent;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.core.policy.SnmpPolicy;

/**
 * A managed network device (table flow.device) with the SNMP policies that reach it, the first
 * one first. The address is stored as text.
 */
@Entity
@Table(name = "device")
public class Device implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	/**
	 * The text from toString must be something createAddress can parse back, or a stored device
	 * cannot be read.
	 */
	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress ipAddress;

	/**
	 * The join table device_snmp_policy links devices to policies, and policy_order records each
	 * policy's list index. An eager fetch means the policies are present even after the entity
	 * manager closes.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "device_snmp_policy", joinColumns = @JoinColumn(name = "id_device"), inverseJoinColumns = @JoinColumn(name = "id_policy"))
	@OrderColumn(name = "policy_order")
	private List<SnmpPolicy> snmpPolicies = new ArrayList<SnmpPolicy>();

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IPAddress getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(IPAddress ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Returns the mapped list itself, so changes made to it change the entity's policies directly.
	 */
	public List<SnmpPolicy> getSnmpPolicies() {
		return snmpPolicies;
	}

	public void addSnmpPolicy(SnmpPolicy policy) {
		snmpPolicies.add(policy);
	}

	/** @return the policy to reach the device with, or null when it has none (not managed) */
	public SnmpPolicy getFirstPolicy() {
		return snmpPolicies.isEmpty() ? null : snmpPolicies.get(0);
	}
}
