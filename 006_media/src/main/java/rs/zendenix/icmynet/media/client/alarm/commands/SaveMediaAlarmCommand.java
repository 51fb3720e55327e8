/*
 * Command that carries one media alarm to be saved, answered by a SaveMediaAlarmResponse that can
 * hold the saved alarm.
 */
package rs.zendenix.icmynet.media.client.alarm.commands;

import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class SaveMediaAlarmCommand extends Command<SaveMediaAlarmResponse> {

	private static final long serialVersionUID = 1L;
	private MediaAlarm alarm;

	public SaveMediaAlarmCommand() {
		super();
	}
	
	public SaveMediaAlarmCommand(SecureSession session, MediaAlarm alarm) {
		super(session);
		// Only this constructor marks the command as a write logged at WARN; the empty one keeps
		// Command's defaults.
		this.setActionType(ActionType.WRITE);
		this.setLogLevel(LogLevel.WARN);
		this.alarm = alarm;
	}
	
	public MediaAlarm getAlarm() {
		return alarm;
	}
	
	/**
	 * Sets the same field that getAlarm returns, despite the different name.
	 */
	public void setMediaAlarm(MediaAlarm alarm) {
		this.alarm = alarm;
	}
}
