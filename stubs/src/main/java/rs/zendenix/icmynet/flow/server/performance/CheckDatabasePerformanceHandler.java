/*
 * Stand-in for a handler of the NetFlow module, which is not part of this program: it answers
 * from the NetFlowSystemCheck stand-in.
 */
package rs.zendenix.icmynet.flow.server.performance;

import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabasePerformanceCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabasePerformanceResponse;
import rs.zendenix.icmynet.flow.server.system.NetFlowSystemCheck;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class CheckDatabasePerformanceHandler implements CommandHandler<CheckDatabasePerformanceCommand, CheckDatabasePerformanceResponse> {

	@Override
	public Class<CheckDatabasePerformanceCommand> getCommandClass() {
		return CheckDatabasePerformanceCommand.class;
	}

	@Override
	public CheckDatabasePerformanceResponse handle(CheckDatabasePerformanceCommand command) {
		CheckDatabasePerformanceResponse response = new CheckDatabasePerformanceResponse();
		response.setMessage(NetFlowSystemCheck.getDatabasePerformanseMessage(command.getCheckStart(), command.getCheckEnd()));
		response.setSuccess(true);
		return response;
	}
}
