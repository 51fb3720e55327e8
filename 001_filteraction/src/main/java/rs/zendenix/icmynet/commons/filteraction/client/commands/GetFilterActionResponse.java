/*
 * Response that brings one filter action back from the backend; the provider reads it only when
 * the response reports success.
 */
package rs.zendenix.icmynet.commons.filteraction.client.commands;

import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Filter action loading response
 */
public class GetFilterActionResponse  extends Response{

	private static final long serialVersionUID = 7492840806425841947L;

	private FilterAction _action;

	/**
	 * The action stays null until setFilterAction is called.
	 */
	public GetFilterActionResponse() {
	};

	public GetFilterActionResponse(FilterAction action) {
		_action = action;
	}

	public FilterAction getFilterAction() {
		return _action;
	}

	public void setFilterAction(FilterAction _action) {
		this._action = _action;
	}
}
