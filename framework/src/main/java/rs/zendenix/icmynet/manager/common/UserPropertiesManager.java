package rs.zendenix.icmynet.manager.common;

import javax.persistence.EntityManager;

/**
 * Settings of one user in a module.
 */
public interface UserPropertiesManager {

	/**
	 * Must be set before any read.
	 */
	void setEm(EntityManager em);

	/** @return the value, or null when the user has none stored */
	String getTextProperty(String module, String username, String key);
}
