/*
 * Stand-in for a handler of the NetFlow module, which is not part of this program: it answers
 * from the NetFlowSystemCheck stand-in.
 */
package rs.zendenix.icmynet.flow.server.performance;

import java.util.HashMap;

import rs.zendenix.icmynet.flow.client.ui.commands.CheckArchiveAndDatabaseStatusCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckArchiveAndDatabaseStatusResponse;
import rs.zendenix.icmynet.flow.server.system.NetFlowSystemCheck;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;
import rs.zendenix.icmynet.view.framework.server.system.SystemStatusMessages;

public class CheckArchiveAndDatabaseStatusHandler implements CommandHandler<CheckArchiveAndDatabaseStatusCommand, CheckArchiveAndDatabaseStatusResponse> {

	@Override
	public Class<CheckArchiveAndDatabaseStatusCommand> getCommandClass() {
		return CheckArchiveAndDatabaseStatusCommand.class;
	}

	@Override
	public CheckArchiveAndDatabaseStatusResponse handle(CheckArchiveAndDatabaseStatusCommand command) {
		CheckArchiveAndDatabaseStatusResponse response = new CheckArchiveAndDatabaseStatusResponse();
		SystemStatusMessages archive = NetFlowSystemCheck.getArchiveStatusMessages();
		if (archive != null) {
			response.setArchive(new HashMap<>(archive.getMessages()), archive.getDetails());
		}
		SystemStatusMessages database = NetFlowSystemCheck.getDatabaseStatusMessages();
		if (database != null) {
			response.setDatabase(new HashMap<>(database.getMessages()), database.getDetails());
		}
		response.setSuccess(true);
		return response;
	}
}
