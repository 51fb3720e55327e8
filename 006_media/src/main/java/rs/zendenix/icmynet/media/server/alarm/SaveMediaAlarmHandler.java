/*
 * Handles saving one media alarm: handle passes the command's alarm to saveOrUpdateEnity and
 * returns the entity it gives back, with success left false if anything throws.
 */
package rs.zendenix.icmynet.media.server.alarm;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.media.client.alarm.commands.SaveMediaAlarmCommand;
import rs.zendenix.icmynet.media.client.alarm.commands.SaveMediaAlarmResponse;
import rs.zendenix.icmynet.media.server.manager.GenericManager;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class SaveMediaAlarmHandler implements CommandHandler<SaveMediaAlarmCommand, SaveMediaAlarmResponse> {

	private static Logger logger = Logger.getLogger(SaveMediaAlarmHandler.class);
	
	@Override
	public Class<SaveMediaAlarmCommand> getCommandClass() {
		return SaveMediaAlarmCommand.class;
	}

	@SecureMethod(SecurityLevel.WRITE)
	@Override
	public SaveMediaAlarmResponse handle(SaveMediaAlarmCommand command) {
		SaveMediaAlarmResponse response = new SaveMediaAlarmResponse();
		response.setSuccess(false);
		try{
			GenericManager<MediaAlarm> mngr = new GenericManager<MediaAlarm>();
			// With no alarm in the command nothing is saved, no saved alarm is set, and success is
			// still reported.
			if(command.getAlarm()!=null){
			  Long object_id = command.getAlarm().getId();			
			  // The flag is true only for an id of exactly 0: id 0 gives true, id 5 or a null id
			  // gives false; the null check comes first because comparing a null Long with 0 would
			  // throw on unboxing.
			  MediaAlarm saved = mngr.saveOrUpdateEnity(command.getAlarm(), (object_id != null) && object_id==0);
			  response.setSavedAlarm(saved);
			}
			response.setSuccess(true);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		return response;
	
	}

}
