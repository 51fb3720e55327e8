package rs.zendenix.icmynet.manager.filter;

import rs.zendenix.icmynet.manager.errors.ReadableException;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;

/**
 * Stored filter actions and their sets. Changes join the caller's transaction. What it returns
 * are plain copies, fit to be sent to the browser.
 */
public interface FilterActionManager {

	/** @return the action, or null when there is none with this id */
	FilterAction findById(long id);

	/**
	 * @return the service's set with its actions in their ordering; a service with no stored set
	 *         gets a new, unsaved set (id 0) with default action ACCEPT, stored by its first save
	 */
	FilterActionSet findByServiceName(String serviceName);

	/**
	 * Inserts the action (id 0) into the set, or updates it. The set's default action, sent as a
	 * FilterAction marked default, only sets the set's default action.
	 * 
	 * @throws ReadableException when the name is empty or another action of the set has it
	 */
	FilterAction save(FilterActionSet set, FilterAction action) throws ReadableException;

	/** @return the removed action */
	FilterAction remove(FilterAction action);

	/** Exchanges the ordering of two actions of a set. @return the whole set in its new order */
	FilterActionSet swapActions(FilterAction first, FilterAction second);
}
