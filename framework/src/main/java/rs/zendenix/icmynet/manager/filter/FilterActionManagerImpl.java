/*
 * Keeps one FilterActionSet per service name, with its FilterActions, through the EntityManager
 * given to the constructor. Lookups and changes work on managed entities, but every result is a
 * copy made by copy(), clone() or copyOf. Changes are flushed before copying, so the copies show
 * the stored state, ids included.
 */
package rs.zendenix.icmynet.manager.filter;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.errors.ReadableException;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;

public class FilterActionManagerImpl implements FilterActionManager {

	private static final String DEFAULT_ACTION = "ACCEPT";

	private final EntityManager em;

	public FilterActionManagerImpl(EntityManager em) {
		this.em = em;
	}

	@Override
	public FilterAction findById(long id) {
		FilterAction action = em.find(FilterAction.class, id);
		return action == null ? null : copyOf(action);
	}

	@Override
	public FilterActionSet findByServiceName(String serviceName) {
		FilterActionSet set = stored(serviceName);
		// A service with no stored set gets a new, unpersisted set.
		return set == null ? new FilterActionSet(serviceName, DEFAULT_ACTION) : set.copy();
	}

	@Override
	public FilterAction save(FilterActionSet set, FilterAction action) throws ReadableException {
		// The name is trimmed before both the empty check and the uniqueness query, so " web " and
		// "web" clash.
		String name = action.getName() == null ? "" : action.getName().trim();
		if (!action.isDefaultAction() && name.isEmpty()) {
			throw new ReadableException("Filter action name must not be empty.");
		}
		// A set sent with id 0 is looked up by service name, so a set stored meanwhile is reused
		// rather than duplicated.
		FilterActionSet owner = set.getId() != 0 ? em.find(FilterActionSet.class, set.getId()) : stored(set.getServiceName());
		if (owner == null) {
			// With no stored set, one is persisted first; it takes the sent set's default action,
			// or ACCEPT when that is null.
			owner = new FilterActionSet(set.getServiceName(), set.getDefaultAction() == null ? DEFAULT_ACTION : set.getDefaultAction());
			em.persist(owner);
		}
		// A default action only changes the set's defaultAction. No FilterAction row is written,
		// and the returned clone carries a copy of the updated set.
		if (action.isDefaultAction()) {
			owner.setDefaultAction(action.getAction());
			em.flush();
			FilterAction saved = action.clone();
			saved.setOwner(owner.copy());
			return saved;
		}
		// Rows with the action's own id are excluded, so saving an action under its unchanged name
		// is not refused.
		List<FilterAction> sameName = em.createQuery(
				"SELECT a FROM FilterAction a WHERE a.owner = :owner AND a.name = :name AND a.id <> :id", FilterAction.class)
				.setParameter("owner", owner).setParameter("name", name).setParameter("id", action.getId()).getResultList();
		if (!sameName.isEmpty()) {
			throw new ReadableException("Filter action with given name already exists.");
		}
		FilterAction target;
		if (action.getId() == 0) {
			target = new FilterAction();
			target.setOwner(owner);
			// The new action is added to the owner's list, so that copyOf can find it in
			// owner.copy() after the flush; otherwise copyOf would return null.
			owner.getActions().add(target);
		} else {
			target = em.find(FilterAction.class, action.getId());
			if (target == null) {
				throw new IllegalArgumentException("No filter action with id " + action.getId());
			}
		}
		target.setName(name);
		target.setDescription(action.getDescription());
		target.setAction(action.getAction());
		target.setDisabled(action.isDisabled());
		// The ordering is taken from the caller as it is; uniqueness within the set is not checked
		// here.
		target.setOrdering(action.getOrdering());
		target.setCriterion(action.getCriterion());
		if (target.getId() == 0) {
			em.persist(target);
		}
		// The flush writes the row so the action has its id before copyOf matches by id.
		em.flush();
		return copyOf(target);
	}

	@Override
	public FilterAction remove(FilterAction action) {
		FilterAction target = em.find(FilterAction.class, action.getId());
		if (target == null) {
			throw new IllegalArgumentException("No filter action with id " + action.getId());
		}
		// The clone is made before removal, while the entity still holds its stored fields.
		FilterAction removed = target.clone();
		// The action is taken out of its owner's list so that the owner copy attached below no
		// longer lists it.
		target.getOwner().getActions().remove(target);
		em.remove(target);
		em.flush();
		removed.setOwner(target.getOwner().copy());
		return removed;
	}

	@Override
	public FilterActionSet swapActions(FilterAction first, FilterAction second) {
		FilterAction a = em.find(FilterAction.class, first.getId());
		FilterAction b = em.find(FilterAction.class, second.getId());
		// Both actions must exist and have owners with the same id; otherwise
		// IllegalArgumentException is thrown and nothing changes.
		if (a == null || b == null || a.getOwner().getId() != b.getOwner().getId()) {
			throw new IllegalArgumentException("Filter actions " + first.getId() + " and " + second.getId() + " are not of one set");
		}
		// The two orderings are exchanged through a temporary. For example, orderings 1 and 3
		// become 3 and 1.
		int ordering = a.getOrdering();
		a.setOrdering(b.getOrdering());
		b.setOrdering(ordering);
		em.flush();
		return a.getOwner().copy();
	}

	private FilterActionSet stored(String serviceName) {
		List<FilterActionSet> sets = em.createQuery("SELECT s FROM FilterActionSet s WHERE s.serviceName = :name", FilterActionSet.class)
				.setParameter("name", serviceName).getResultList();
		// The first set of the service name is used if several match.
		return sets.isEmpty() ? null : sets.get(0);
	}

	/** A plain copy of the action, owned by a plain copy of its set. */
	private static FilterAction copyOf(FilterAction action) {
		FilterActionSet owner = action.getOwner().copy();
		for (FilterAction copy : owner.getActions()) {
			if (copy.getId() == action.getId()) {
				return copy;
			}
		}
		// Reached only when the action is not in its owner's action list.
		return null;
	}
}
