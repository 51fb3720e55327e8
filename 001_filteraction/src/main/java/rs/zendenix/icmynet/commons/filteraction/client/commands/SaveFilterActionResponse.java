/*
 * Result of a save: the saved action, whether the save was an insertion, and an optional message
 * for the user. The provider forwards the whole response to the builder even when success is
 * false, so these fields matter on failure too.
 */
package rs.zendenix.icmynet.commons.filteraction.client.commands;

import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Result of operation that saves filter action
 *
 */
public class SaveFilterActionResponse  extends Response{

	private static final long serialVersionUID = 7492840806425841947L;

	private FilterAction _action;

	private boolean insertion;

	private String errorMessage;

	public SaveFilterActionResponse() {
	};

	public SaveFilterActionResponse(boolean insertion,
			FilterAction action) {
		this.insertion = insertion;
		_action = action;
	}

	/**
	 * Error form: insertion is false and there is no action, and whether hasError reports true
	 * depends only on the message.
	 */
	public SaveFilterActionResponse(String errorMessage) {
		this(false, null);
		this.errorMessage = errorMessage;
	}

	public FilterAction getFilterAction() {
		return _action;
	}

	public void setFilterAction(FilterAction _action) {
		this._action = _action;
	}

	public boolean isInsertion() {
		return insertion;
	}

	public void setInsertion(boolean insertion) {
		this.insertion = insertion;
	}

	/**
	 * Gets error
	 */
	public String getError() {
		return errorMessage;
	}

	/**
	 * Sets error for user
	 */
	public void setError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Has error object
	 */
	public boolean hasError() {
		// A null or empty message both count as no error.
		return errorMessage != null && !errorMessage.isEmpty();
	}
}
