package rs.zendenix.icmynet.manager.mapping;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.mapping.DscpInfo;

/**
 * Names of DSCP values (RFC 2474, 2597, 3246, 5865): the class selectors, the assured forwarding
 * classes and expedited forwarding.
 */
public class DscpManager {

	private static final Map<Integer, String> NAMES = new LinkedHashMap<Integer, String>();

	static {
		// Class selectors are multiples of 8: CS5 is 40.
		for (int i = 0; i < 8; i++) {
			NAMES.put(8 * i, "CS" + i);
		}
		for (int c = 1; c <= 4; c++) {
			for (int p = 1; p <= 3; p++) {
				// AF class c with drop precedence p is 8c + 2p: AF41 is 34, AF13 is 14.
				NAMES.put(8 * c + 2 * p, "AF" + c + p);
			}
		}
		NAMES.put(44, "VOICE-ADMIT");
		NAMES.put(46, "EF");
	}

	/**
	 * Nothing is read from the database; the names are fixed above.
	 */
	public void setEm(EntityManager em) {
	}

	/** @return the named DSCP value, or null for a value with no name */
	public DscpInfo getDscpByNumber(Integer number) {
		// A null number finds no name and gives null.
		String name = NAMES.get(number);
		return name == null ? null : new DscpInfo(number, name);
	}

	/** @return the values of the name, case ignored; empty if none */
	public List<DscpInfo> getDscpByName(String name) {
		List<DscpInfo> found = new ArrayList<DscpInfo>();
		for (Map.Entry<Integer, String> entry : NAMES.entrySet()) {
			// A null name matches nothing.
			if (entry.getValue().equalsIgnoreCase(name)) {
				found.add(new DscpInfo(entry.getKey(), entry.getValue()));
			}
		}
		return found;
	}
}
