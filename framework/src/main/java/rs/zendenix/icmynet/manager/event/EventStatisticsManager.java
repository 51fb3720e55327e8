package rs.zendenix.icmynet.manager.event;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.utility.SeverityLevel;
import rs.zendenix.icmynet.utility.shared.EventStatistics;

/**
 * Counts of the active (not yet ended) events per severity.
 */
public class EventStatisticsManager {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	/** @return the events started before the date and still active, counted per severity */
	public EventStatistics getEventsStatistics(Date beforeDate) {
		// The bound is strict here, unlike the inclusive bounds in EventManagerImpl.
		List<Object[]> rows = em.createQuery("SELECT e.level, COUNT(e) FROM Event e WHERE e.endTime IS NULL AND e.startTime < :before GROUP BY e.level", Object[].class)
				.setParameter("before", beforeDate).getResultList();
		EventStatistics statistics = new EventStatistics();
		for (Object[] row : rows) {
			// The level is stored as the ordinal of SeverityLevel.
			int level = ((Number) row[0]).intValue();
			// Levels outside the enum are skipped rather than throwing
			// ArrayIndexOutOfBoundsException.
			if (level >= 0 && level < SeverityLevel.values().length) {
				statistics.setCount(SeverityLevel.values()[level], ((Number) row[1]).longValue());
			}
		}
		return statistics;
	}
}
