/*
 * Saves module events and lists them by period with the EntityManager passed to setEm. Lists come
 * back in start time order, with the id as tie-breaker.
 */
package rs.zendenix.icmynet.manager.event;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.event.Event;

public class EventManagerImpl implements EventManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public Event saveEvent(Event event, String module) {
		// The module is set before the branch, so both a persisted and a merged event carry it.
		event.setModule(module);
		if (event.getId() == null) {
			// the caller keeps this instance to close the event later
			em.persist(event);
			return event;
		}
		// merge returns a different, managed instance. The caller's object stays detached.
		return em.merge(event);
	}

	@Override
	public List<Event> findAllEventsForPeriod(Date start, Date end) {
		// An event overlaps the period when it started by its end and is open or ended at or after
		// its start. For example, 10:00–10:30 is included for the period 10:20–11:00.
		return em.createQuery("SELECT e FROM Event e WHERE e.startTime <= :end AND (e.endTime IS NULL OR e.endTime >= :start) ORDER BY e.startTime, e.id",
				Event.class).setParameter("start", start).setParameter("end", end).getResultList();
	}

	@Override
	public List<Event> findAllActiveEventsForPeriod(Date start, Date end) {
		// Only end is bound; start takes no part in this query.
		return em.createQuery("SELECT e FROM Event e WHERE e.startTime <= :end AND e.endTime IS NULL ORDER BY e.startTime, e.id", Event.class)
				.setParameter("end", end).getResultList();
	}
}
