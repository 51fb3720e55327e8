/*
 * Collects one table column from a device. getFromDevice walks the subtree under the column OID
 * with repeated GETBULK requests, and addValue keeps each matching value keyed by its instance
 * index, the OID suffix after the column OID. indexes keeps arrival order, while values maps each
 * index to its variable. An optional valuemap rewrites raw values, and limit caps how many are
 * kept.
 */
package rs.zendenix.icmynet.media.discovery.snmp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

import rs.zendenix.icmynet.model.core.policy.SnmpPolicy;

public class SnmpColumn implements Serializable {
	private static final long serialVersionUID = 1L;
	private String oid;
	private String name;
	private String syntax;
	private boolean writeable;
	private HashMap<String, String> valuemap;
	private LinkedList<String> indexes;
	private HashMap<String, SnmpVariable> values;
	/**
	 * A negative limit means no cap; limitReached checks it after every binding.
	 */
	private int limit = -1; // Sometimes we only want N first values

	public SnmpColumn() {
		this.indexes = new LinkedList<String>();
		this.values = new HashMap<String, SnmpVariable>();
	}

	public SnmpColumn(String oid) {
		this();
		this.oid = oid;
	}

	public String getOid() {
		return this.oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSyntax() {
		return this.syntax;
	}

	public void setSyntax(String syntax) {
		this.syntax = syntax;
	}

	public boolean isWriteable() {
		return this.writeable;
	}

	public void setWriteable(boolean writeable) {
		this.writeable = writeable;
	}

	public HashMap<String, String> getValueMap() {
		return this.valuemap;
	}

	public void setValueMap(HashMap<String, String> valuemap) {
		this.valuemap = valuemap;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return this.limit;
	}

	public int getLength() {
		return this.indexes.size();
	}

	public LinkedList<String> getIndexes() {
		return this.indexes;
	}

	public SnmpVariable getValue(String index) {
		return this.values.get(index);
	}

	public boolean limitReached() {
		if (this.limit < 0) {
			return false;
		} else {
			// For example, with limit 5 this turns true once five indexes are stored.
			return this.indexes.size() >= this.limit;
		}
	}

	public void getFromDevice(String ip, SnmpPolicy policy, String fromIndex) {
		Snmp4J snmp4j = null;

		try {
			snmp4j = new Snmp4J();
			snmp4j.init(ip, policy);

			// fromIndex is appended to the column OID, so an empty string starts at the column and
			// a suffix such as ".3" resumes after that row.
			String currentOid = this.oid + fromIndex;
			boolean requestDone = false;
			boolean breakOnLimit = false;

			// The walk stops when a reply is empty, when its last binding read falls outside the
			// column, or when the limit was hit. Otherwise the next GETBULK starts from the last
			// OID received.
			while (!requestDone) {
				LinkedList<SnmpVariable> result = snmp4j.getBulkRequest(currentOid);
				SnmpVariable variable = null;

				for (int i = 0; i < result.size(); i++) {
					variable = result.get(i);

					if ((variable != null) && variable.isValidResponse(this.oid)) {
						addValue(variable);
					}

					if (limitReached()) {
						breakOnLimit = true;
						break;
					}
				}

				if ((variable != null) && variable.isValidResponse(this.oid)) {
					currentOid = variable.getOid();
					requestDone = breakOnLimit;
				} else {
					requestDone = true;
				}
			}
		} finally {
			snmp4j.close();
		}
	}

	private void addValue(SnmpVariable variable) {
		if (variable == null) {
			return;
		}

		// A raw value that has an entry in the map is replaced before it is stored; values without
		// an entry stay as received.
		if ((this.valuemap != null) && (this.valuemap.size() > 0)) {
			String mapvalue = this.valuemap.get(variable.getValue());

			if (mapvalue != null) {
				variable.setValue(mapvalue);
			}
		}

		String index = indexForElement(variable);

		// An OID without the column prefix gives an empty index and is dropped. A repeated index
		// is appended to indexes again, while values keeps the later variable.
		if (!index.equals("")) {
			this.indexes.addLast(index);
			this.values.put(index, variable);
		}
	}

	private String indexForElement(SnmpVariable variable) {
		String indexString = variable.getOid();

		if (indexString.startsWith(this.oid)) {
			// For example, column ".1.2" and OID ".1.2.7" give the index ".7".
			indexString = indexString.substring(this.oid.length());
			return indexString;
		} else {
			return "";
		}
	}

}
