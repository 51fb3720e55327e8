/*
 * Command that asks for one media alarm to be removed; the alarm travels inside the command and
 * the answer type is RemoveMediaAlarmResponse.
 */
package rs.zendenix.icmynet.media.client.alarm.commands;

import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class RemoveMediaAlarmCommand extends Command<RemoveMediaAlarmResponse> {

	private static final long serialVersionUID = 1L;
	private MediaAlarm alarm;

	public RemoveMediaAlarmCommand() {
		super();
	}
	
	public RemoveMediaAlarmCommand(SecureSession session, MediaAlarm alarm) {
		super(session);
		// Only this constructor marks the command as a write logged at WARN; the empty constructor
		// leaves both at Command's own defaults.
		this.setActionType(ActionType.WRITE);
		this.setLogLevel(LogLevel.WARN);
		this.alarm = alarm;
	}
	
	public MediaAlarm getAlarm() {
		return alarm;
	}
	
	public void setAlarm(MediaAlarm alarm) {
		this.alarm = alarm;
	}
}
