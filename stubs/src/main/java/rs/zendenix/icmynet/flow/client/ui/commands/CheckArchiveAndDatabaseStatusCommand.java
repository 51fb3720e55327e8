/*
 * Stand-in for a command of the NetFlow module, which is not part of this program; ElreRio
 * sends it with a "netflow" session and the stand-in handler answers from NetFlowSystemCheck.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class CheckArchiveAndDatabaseStatusCommand extends Command<CheckArchiveAndDatabaseStatusResponse> {

	private static final long serialVersionUID = 1L;

	public CheckArchiveAndDatabaseStatusCommand() {
	}

	public CheckArchiveAndDatabaseStatusCommand(SecureSession session) {
		super(session);
	}
}
