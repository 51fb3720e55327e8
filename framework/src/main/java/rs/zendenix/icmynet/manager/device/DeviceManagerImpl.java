/*
 * Holds only the EntityManager given by setEm and has no other members.
 */
package rs.zendenix.icmynet.manager.device;

import javax.persistence.EntityManager;

public class DeviceManagerImpl implements DeviceManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}
}
