/*
 * Response holding the filter action set loaded for a service; the provider passes the set to the
 * builder only when the response is successful.
 */
package rs.zendenix.icmynet.commons.filteraction.client.commands;

import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Filter action set loading response
 *
 */
public class GetFilterActionSetResponse  extends Response{

	private static final long serialVersionUID = 7492840806425841947L;

	/**
	 * Null after the no-argument constructor until setFilterActionSet runs.
	 */
	private FilterActionSet _actionSet;

	public GetFilterActionSetResponse() {
	};

	public GetFilterActionSetResponse(FilterActionSet actionSet) {
		_actionSet = actionSet;
	}

	public FilterActionSet getFilterActionSet() {
		return _actionSet;
	}

	public void setFilterActionSet(FilterActionSet _actionSet) {
		this._actionSet = _actionSet;
	}
}
