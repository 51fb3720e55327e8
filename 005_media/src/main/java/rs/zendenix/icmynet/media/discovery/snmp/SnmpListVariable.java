/*
 * An SnmpVariable that also carries column metadata (name, syntax, writeable flag) and an optional
 * valuemap, which setValue uses to translate raw values.
 */
package rs.zendenix.icmynet.media.discovery.snmp;

import java.util.HashMap;

public class SnmpListVariable extends SnmpVariable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String syntax;
	private boolean writeable;
	private HashMap<String, String> valuemap;

	public SnmpListVariable() {
	}

	/**
	 * Copies only the OID and value; name, syntax, writeable and valuemap stay unset.
	 */
	public SnmpListVariable(SnmpVariable element) {
		super(element.getOid(), element.getValue());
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

	@Override
	public void setValue(String value) {
		// With a map, a value that has an entry is replaced; for example {"1"→"up"} turns "1" into
		// "up". Unmapped values, and every value when no map is set, are stored as given. Setting
		// the map later does not rewrite a value already stored.
		if (this.valuemap != null) {
			String mappedvalue = this.valuemap.get(value);

			if (mappedvalue != null) {
				this.value = mappedvalue;
			} else {
				this.value = value;
			}
		} else {
			this.value = value;
		}
	}

}
