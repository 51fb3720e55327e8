package rs.zendenix.icmynet.manager.event;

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
		event.setModule(module);
		if (event.getId() == null) {
			// the caller keeps this instance to close the event later
			em.persist(event);
			return event;
		}
		return em.merge(event);
	}
}
