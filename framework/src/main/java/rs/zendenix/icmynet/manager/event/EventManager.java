package rs.zendenix.icmynet.manager.event;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.event.Event;

/**
 * Events of the modules; works inside the caller's transaction.
 */
public interface EventManager {

	/**
	 * Must be called first. All reads and writes go through this manager inside the caller's
	 * transaction.
	 */
	void setEm(EntityManager em);

	/**
	 * Stores a new event (no id yet) as the given instance, or merges a stored one.
	 * 
	 * @return the managed event
	 */
	Event saveEvent(Event event, String module);

	/** @return the events open at some time of the period, oldest first */
	List<Event> findAllEventsForPeriod(Date start, Date end);

	/** @return the events still open that began before the end of the period, oldest first */
	List<Event> findAllActiveEventsForPeriod(Date start, Date end);
}
