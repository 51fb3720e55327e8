/*
 * Finds the pattern flagged allTraffic with the EntityManager passed to setEm, and creates it on
 * first use.
 */
package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.patterns.Pattern;

/**
 * NetFlow traffic patterns.
 */
public class PatternManagerImpl {

	public static final String ALL_TRAFFIC_NAME = "All traffic";

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	/** @return the predefined all-traffic pattern, stored on first use */
	public Pattern getAllTrafficPattern() {
		// When several patterns carry the flag, the one with the lowest id is returned.
		List<Pattern> patterns = em.createQuery("SELECT p FROM Pattern p WHERE p.allTraffic = true ORDER BY p.id", Pattern.class)
				.setMaxResults(1).getResultList();
		if (!patterns.isEmpty()) {
			return patterns.get(0);
		}
		Pattern pattern = new Pattern(ALL_TRAFFIC_NAME, true);
		// The persist runs in its own transaction on this EntityManager and is committed at once.
		// JPA's begin throws IllegalStateException when a transaction is already active.
		em.getTransaction().begin();
		em.persist(pattern);
		em.getTransaction().commit();
		return pattern;
	}
}
