/*
 * Handles alarm deletion: handle removes the MediaAlarm whose id the command carries and echoes
 * that id back as the old id, reporting success unless the removal throws.
 */
package rs.zendenix.icmynet.media.server.alarm;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.media.client.alarm.commands.RemoveMediaAlarmCommand;
import rs.zendenix.icmynet.media.client.alarm.commands.RemoveMediaAlarmResponse;
import rs.zendenix.icmynet.media.server.manager.GenericManager;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class RemoveMediaAlarmHandler implements CommandHandler<RemoveMediaAlarmCommand, RemoveMediaAlarmResponse> {
	
	private static Logger logger = Logger.getLogger(RemoveMediaAlarmHandler.class);

	@Override
	public Class<RemoveMediaAlarmCommand> getCommandClass() {
		return RemoveMediaAlarmCommand.class;
	}

	@SecureMethod(SecurityLevel.WRITE)
	@Override
	public RemoveMediaAlarmResponse handle(RemoveMediaAlarmCommand command) {
		RemoveMediaAlarmResponse response = new RemoveMediaAlarmResponse();
		response.setSuccess(false);
		try{
			// A command with no alarm is not an error: nothing is removed, no old id is set, and
			// the response still reports success.
			if(command.getAlarm() != null){
				GenericManager<MediaAlarm> mngr = new GenericManager<MediaAlarm>();
				mngr.removeEntity(MediaAlarm.class, command.getAlarm().getId());
				// The id is set only after removeEntity returns, so a failed removal never reports
				// an old id.
				response.setOldId(command.getAlarm().getId());
			}
			response.setSuccess(true);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		return response;
	}

}
