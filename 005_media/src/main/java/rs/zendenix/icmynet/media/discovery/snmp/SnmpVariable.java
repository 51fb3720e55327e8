package rs.zendenix.icmynet.media.discovery.snmp;

import java.io.Serializable;

/**
 * One SNMP variable binding: its OID (with a leading dot) and its value as text.
 */
public class SnmpVariable implements Serializable {
	private static final long serialVersionUID = 1L;
	private String oid;
	protected String value;

	public SnmpVariable() {
	}

	public SnmpVariable(String oid, String value) {
		this.oid = oid;
		setValue(value);
	}

	public String getOid() {
		return this.oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return true when the OID lies under the base OID (not on it) and the value is a real one,
	 *         not an end of the MIB view or a missing object or instance
	 */
	public boolean isValidResponse(String baseOid) {
		// The dot rejects the base OID itself and its siblings: for base .1.3.6.1.2.1.1,
		// .1.3.6.1.2.1.10 fails.
		if (this.oid == null || !this.oid.startsWith(baseOid + ".")) {
			return false;
		}
		// The three exception markers are matched exactly, case included.
		return this.value != null && !this.value.equals("endOfMibView") && !this.value.equals("noSuchObject") && !this.value.equals("noSuchInstance");
	}
}
