/*
 * Command carrying the filter action to delete, marked as a write with warning-level logging
 * through settings inherited from Command.
 */
package rs.zendenix.icmynet.commons.filteraction.client.commands;

import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Removes filter action from action set on backend
 */
public class RemoveFilterActionCommand extends Command<RemoveFilterActionResponse> {

	private static final long serialVersionUID = 1L;

	private FilterAction _action;

	/**
	 * Unlike the session constructor, this one applies neither the write type nor the warning log
	 * level, and it leaves the action null.
	 */
	public RemoveFilterActionCommand() {
	};

	public RemoveFilterActionCommand(SecureSession session, FilterAction action) {
		super(session);
		setActionType(ActionType.WRITE);
		setLogLevel(LogLevel.WARN);
		_action = action;
	}

	public FilterAction getFilterAction() {
		return _action;
	}
}
