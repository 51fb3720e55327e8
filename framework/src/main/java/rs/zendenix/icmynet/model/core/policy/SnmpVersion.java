/*
 * SNMP versions a policy selects; stored by name, so renaming a constant breaks stored rows.
 */
package rs.zendenix.icmynet.model.core.policy;

public enum SnmpVersion {
	SNMPv1, SNMPv2c, SNMPv3
}
