package rs.zendenix.icmynet.manager.common;

import javax.persistence.EntityManager;

/**
 * Module settings; setters run inside the caller's transaction.
 */
public interface SystemPropertiesManager {

	/**
	 * Must be called before any other method. The manager holds no transaction of its own.
	 */
	void setEm(EntityManager em);

	/** @return the value, or null when the property is not stored */
	Integer getIntegerProperty(String module, String key);

	Double getDoubleProperty(String module, String key);

	String getTextProperty(String module, String key);

	/**
	 * A null value is stored as null; the property is not removed.
	 */
	void setSystemProperty(String module, String key, Integer value);

	void setSystemProperty(String module, String key, Double value);

	void setSystemProperty(String module, String key, String value);
}
