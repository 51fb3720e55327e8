/*
 * Command carrying a filter action together with the set it is saved into, flagged as a write with
 * warning-level logging. The provider fills the set from the action's owner.
 */
package rs.zendenix.icmynet.commons.filteraction.client.commands;

import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Saves filter action on backend
 */
public class SaveFilterActionCommand  extends Command<SaveFilterActionResponse> {

	private static final long serialVersionUID = 1L;

	private FilterAction _action;

	private FilterActionSet _set;

	/**
	 * Skips the write and log settings and leaves both the action and the set null.
	 */
	public SaveFilterActionCommand() {
	}

	public SaveFilterActionCommand(SecureSession session, FilterActionSet set, FilterAction action) {
		super(session);
		setActionType(ActionType.WRITE);
		setLogLevel(LogLevel.WARN);
		_set = set;
		_action = action;
	}

	public FilterAction getFilterAction() {
		return _action;
	}

	public FilterActionSet getFilterActionSet() {
		return _set;
	}
}
