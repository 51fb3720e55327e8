package rs.zendenix.icmynet.manager.event;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.event.Event;

/**
 * Events of the modules; works inside the caller's transaction.
 */
public interface EventManager {

	void setEm(EntityManager em);

	/**
	 * Stores a new event (no id yet) as the given instance, or merges a stored one.
	 * 
	 * @return the managed event
	 */
	Event saveEvent(Event event, String module);
}
