/*
 * Reads one user's stored text settings with SystemPropertiesManagerImpl.find, matching module,
 * key and the given username. A null username matches the system-wide rows instead.
 */
package rs.zendenix.icmynet.manager.common;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.common.SystemProperty;

public class UserPropertiesManagerImpl implements UserPropertiesManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public String getTextProperty(String module, String username, String key) {
		SystemProperty property = SystemPropertiesManagerImpl.find(em, module, username, key);
		return property == null ? null : property.getValue();
	}
}
