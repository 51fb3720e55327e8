/*
 * Response carrying a filter action set after a swap; on success the provider passes it to the
 * move-up or move-down handler, depending on which call sent the command.
 */
package rs.zendenix.icmynet.commons.filteraction.client.commands;

import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Result of operation swap order of filters in set
 */
public class SwapFilterActionResponse extends Response {

	private static final long serialVersionUID = 7492840806425841947L;

	/**
	 * Null after the no-argument constructor until setFilterActionSet runs.
	 */
	private FilterActionSet _actionSet;

	public SwapFilterActionResponse() {
	};

	public SwapFilterActionResponse(FilterActionSet actionSet) {
		_actionSet = actionSet;
	}

	public FilterActionSet getFilterActionSet() {
		return _actionSet;
	}

	public void setFilterActionSet(FilterActionSet _actionSet) {
		this._actionSet = _actionSet;
	}
}
