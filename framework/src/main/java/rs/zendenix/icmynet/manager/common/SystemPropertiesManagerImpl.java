/*
 * Reads and writes system-wide module settings as text rows of SystemProperty through the
 * EntityManager passed to setEm. Integer and Double values are stored as their toString text and
 * parsed back on read. Setters update the row of module and key in place, or persist a new one.
 * Nothing is flushed here, so writes reach the database when the caller's transaction flushes or
 * commits.
 */
package rs.zendenix.icmynet.manager.common;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import rs.zendenix.icmynet.model.common.SystemProperty;

public class SystemPropertiesManagerImpl implements SystemPropertiesManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public Integer getIntegerProperty(String module, String key) {
		String value = getTextProperty(module, key);
		// A stored text that is not an integer makes Integer.valueOf throw NumberFormatException.
		// A row whose value is null reads as null, the same as no row.
		return value == null ? null : Integer.valueOf(value);
	}

	@Override
	public Double getDoubleProperty(String module, String key) {
		String value = getTextProperty(module, key);
		return value == null ? null : Double.valueOf(value);
	}

	@Override
	public String getTextProperty(String module, String key) {
		SystemProperty property = find(em, module, null, key);
		return property == null ? null : property.getValue();
	}

	@Override
	public void setSystemProperty(String module, String key, Integer value) {
		// A null value is stored as a null text and does not delete the row. For example, 2.5 in
		// the Double overload is stored as "2.5".
		setSystemProperty(module, key, value == null ? null : value.toString());
	}

	@Override
	public void setSystemProperty(String module, String key, Double value) {
		setSystemProperty(module, key, value == null ? null : value.toString());
	}

	@Override
	public void setSystemProperty(String module, String key, String value) {
		// A found property is managed, so setValue alone changes its row at the next flush.
		SystemProperty property = find(em, module, null, key);
		if (property == null) {
			em.persist(new SystemProperty(module, null, key, value));
		} else {
			property.setValue(value);
		}
	}

	/**
	 * The property of a module and key, for one user or (username null) for the whole system.
	 */
	static SystemProperty find(EntityManager em, String module, String username, String key) {
		// A null username must be tested with IS NULL, because "= :username" bound to null matches
		// no row in SQL. Only in the other case is the username parameter added to the query.
		TypedQuery<SystemProperty> query = em.createQuery("SELECT p FROM SystemProperty p WHERE p.module = :module AND p.key = :key AND "
				+ (username == null ? "p.username IS NULL" : "p.username = :username"), SystemProperty.class)
				.setParameter("module", module).setParameter("key", key);
		if (username != null) {
			query.setParameter("username", username);
		}
		List<SystemProperty> found = query.getResultList();
		// When several rows match, the first of an unordered result is returned.
		return found.isEmpty() ? null : found.get(0);
	}
}
