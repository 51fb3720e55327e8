package rs.zendenix.icmynet.manager.event;

import java.util.Date;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.utility.shared.EventStatistics;

/**
 * Counts of the active events per severity. Not yet written: it reads the events table, which
 * comes with the media collector's model.
 */
public class EventStatisticsManager {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	/** @return the events active before the date, counted per severity */
	public EventStatistics getEventsStatistics(Date beforeDate) {
		throw new UnsupportedOperationException("events table joins with the media collector");
	}
}
