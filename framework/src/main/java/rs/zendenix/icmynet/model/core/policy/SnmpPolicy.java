/*
 * JPA entity for the settings used to contact a device over SNMP. A new policy starts with version
 * v2c, port 161, one retry, a 2000 ms timeout and 20 bulk repetitions. The id is generated by the
 * database identity column and has no setter. All three enum fields are stored by constant name,
 * so adding or reordering constants keeps stored rows readable, but renaming a constant does not.
 */
package rs.zendenix.icmynet.model.core.policy;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * How to reach devices over SNMP (table flow.snmp_policy): the version with its community (v1,
 * v2c) or user and passwords (v3), the agent port, the timeout in milliseconds and the retries.
 * findAll lists the policies in the order they were stored.
 */
@Entity
@Table(name = "snmp_policy")
@NamedQuery(name = "SnmpPolicy.findAll", query = "SELECT p FROM SnmpPolicy p ORDER BY p.id")
public class SnmpPolicy implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	@Enumerated(EnumType.STRING)
	private SnmpVersion snmpVersion = SnmpVersion.SNMPv2c;

	private String community;

	/**
	 * 161 is the standard SNMP agent port and is used unless a policy sets another.
	 */
	private int port = 161;

	/**
	 * Defaults to one retry after the first attempt fails.
	 */
	private int retries = 1;

	/**
	 * 2000 milliseconds, that is 2 seconds per attempt. With one retry, an unreachable agent costs
	 * about 4 seconds.
	 */
	private long timeout = 2000;

	/**
	 * Defaults to 20 repetitions per bulk request.
	 */
	private int maxBulkRepetitions = 20;

	private String snmpv3Username;

	private String snmpv3AuthPassword;

	private String snmpv3PrivPassword;

	@Enumerated(EnumType.STRING)
	private Snmpv3AuthenticationProtocol snmpv3AuthenticationProtocol;

	@Enumerated(EnumType.STRING)
	private Snmpv3PrivacyProtocol snmpv3PrivacyProtocol;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SnmpVersion getSnmpVersion() {
		return snmpVersion;
	}

	public void setSnmpVersion(SnmpVersion snmpVersion) {
		this.snmpVersion = snmpVersion;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public int getMaxBulkRepetitions() {
		return maxBulkRepetitions;
	}

	public void setMaxBulkRepetitions(int maxBulkRepetitions) {
		this.maxBulkRepetitions = maxBulkRepetitions;
	}

	public String getSnmpv3Username() {
		return snmpv3Username;
	}

	public void setSnmpv3Username(String snmpv3Username) {
		this.snmpv3Username = snmpv3Username;
	}

	public String getSnmpv3AuthPassword() {
		return snmpv3AuthPassword;
	}

	public void setSnmpv3AuthPassword(String snmpv3AuthPassword) {
		this.snmpv3AuthPassword = snmpv3AuthPassword;
	}

	public String getSnmpv3PrivPassword() {
		return snmpv3PrivPassword;
	}

	public void setSnmpv3PrivPassword(String snmpv3PrivPassword) {
		this.snmpv3PrivPassword = snmpv3PrivPassword;
	}

	public Snmpv3AuthenticationProtocol getSnmpv3AuthenticationProtocol() {
		return snmpv3AuthenticationProtocol;
	}

	public void setSnmpv3AuthenticationProtocol(Snmpv3AuthenticationProtocol snmpv3AuthenticationProtocol) {
		this.snmpv3AuthenticationProtocol = snmpv3AuthenticationProtocol;
	}

	public Snmpv3PrivacyProtocol getSnmpv3PrivacyProtocol() {
		return snmpv3PrivacyProtocol;
	}

	public void setSnmpv3PrivacyProtocol(Snmpv3PrivacyProtocol snmpv3PrivacyProtocol) {
		this.snmpv3PrivacyProtocol = snmpv3PrivacyProtocol;
	}
}
