/*
 * Response returning a filter action after removal; on success the provider hands this action, not
 * the one it sent, to the builder's remove handler.
 */
package rs.zendenix.icmynet.commons.filteraction.client.commands;

import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Result of remove action operation
 */
public class RemoveFilterActionResponse extends Response {

	private static final long serialVersionUID = 7492840806425841947L;

	private FilterAction _action;

	/**
	 * The action stays null until setFilterAction is called.
	 */
	public RemoveFilterActionResponse() {
	};

	public RemoveFilterActionResponse(FilterAction action) {
		_action = action;
	}

	public FilterAction getFilterAction() {
		return _action;
	}

	public void setFilterAction(FilterAction _action) {
		this._action = _action;
	}
}
