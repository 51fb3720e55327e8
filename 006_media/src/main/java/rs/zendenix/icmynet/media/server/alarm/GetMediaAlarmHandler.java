/*
 * Serves the request for the full media alarm list: handle loads every MediaAlarm through a named
 * query and returns it in a response whose success flag turns true only after the load completes.
 */
package rs.zendenix.icmynet.media.server.alarm;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.media.client.alarm.commands.GetMediaAlarmCommand;
import rs.zendenix.icmynet.media.client.alarm.commands.GetMediaAlarmResponse;
import rs.zendenix.icmynet.media.server.manager.GenericManager;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class GetMediaAlarmHandler implements
		CommandHandler<GetMediaAlarmCommand, GetMediaAlarmResponse> {

	private static Logger logger = Logger.getLogger(GetMediaAlarmHandler.class);
	
	@Override
	public Class<GetMediaAlarmCommand> getCommandClass() {
		return GetMediaAlarmCommand.class;
	}

	@SecureMethod(SecurityLevel.READ)
	@Override
	public GetMediaAlarmResponse handle(GetMediaAlarmCommand command) {
		GetMediaAlarmResponse response = new GetMediaAlarmResponse();
		// Starting at false means any exception below leaves the response marked failed, with no
		// alarm list set.
		response.setSuccess(false);
		
		try{
			GenericManager<MediaAlarm> mngr = new GenericManager<MediaAlarm>();
			response.setAlarms(mngr.findAllByNamedQuery("MEDIAALARM.getAll"));
			response.setSuccess(true);
		}catch(Exception e){
			// Errors are logged, not rethrown, so the caller still gets the failed response back.
			logger.error(e.getMessage(),e);
		}
		
		return response;
	}
	
}
