package rs.zendenix.icmynet.manager.device;

import javax.persistence.EntityManager;

/**
 * Devices and their SNMP policies; works inside the caller's transaction.
 */
public interface DeviceManager {

	/**
	 * The caller's manager. The caller owns its transaction and closing.
	 */
	void setEm(EntityManager em);
}
