/*
 * Privacy protocols for SNMPv3; stored by name, so renaming a constant breaks stored rows.
 */
package rs.zendenix.icmynet.model.core.policy;

public enum Snmpv3PrivacyProtocol {
	DES, TRIPLE_DES, AES128, AES192, AES256
}
