/*
 * Command naming two filter actions whose order in their set is exchanged, marked as a write with
 * warning-level logging. Both move up and move down in the provider send it, with the action being
 * moved as first.
 */
package rs.zendenix.icmynet.commons.filteraction.client.commands;

import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Command that swaps order of two filters in the set.
 */
public class SwapFilterActionCommand extends Command<SwapFilterActionResponse> {

	private static final long serialVersionUID = 1L;

	private FilterAction _first;
	private FilterAction _second;

	/**
	 * Skips the write and log settings and leaves both actions null.
	 */
	public SwapFilterActionCommand() {
	};

	public SwapFilterActionCommand(SecureSession session, FilterAction first, FilterAction second) {
		super(session);
		setActionType(ActionType.WRITE);
		setLogLevel(LogLevel.WARN);
		_first = first;
		_second = second;
	}

	public FilterAction getFirst() {
		return _first;
	}

	public FilterAction getSecond() {
		return _second;
	}

}
