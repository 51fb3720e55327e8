package rs.zendenix.icmynet.manager.mapping;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.mapping.cache.ProtocolCache;
import rs.zendenix.icmynet.model.mapping.ProtocolInfo;

/**
 * Names of IP protocols, from {@link ProtocolCache}. The entity manager is not needed: the names
 * come from a file.
 */
public class ProtocolManager {

	public void setEm(EntityManager em) {
	}

	/** @return the protocol (one with no name is named by its number), or null for no number */
	public ProtocolInfo getProtocolByNumber(Integer number) {
		// A number without a name in the file is named by its own digits.
		return number == null ? null : new ProtocolInfo(number, ProtocolCache.getInstance().getProtocol(number).getProtocolName());
	}

	/** @return the protocols of the name, case ignored; empty if none */
	public List<ProtocolInfo> getProtocolByName(String name) {
		List<ProtocolInfo> found = new ArrayList<ProtocolInfo>();
		// Numbers come in ascending order. A null name gives an empty list.
		for (Integer number : ProtocolCache.getInstance().getNumbers(name)) {
			found.add(getProtocolByNumber(number));
		}
		return found;
	}
}
