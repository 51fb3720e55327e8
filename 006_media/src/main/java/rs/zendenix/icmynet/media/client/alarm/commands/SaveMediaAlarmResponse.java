/*
 * Response to SaveMediaAlarmCommand holding the alarm as saved, which may differ from the alarm
 * that was sent.
 */
package rs.zendenix.icmynet.media.client.alarm.commands;

import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class SaveMediaAlarmResponse extends Response {
	 
	private static final long serialVersionUID = 1L;
	/**
	 * Null until setSavedAlarm is called.
	 */
	private MediaAlarm savedAlarm;

	public SaveMediaAlarmResponse() {
		super();
	}
	
	public MediaAlarm getSavedAlarm() {
		return savedAlarm;
	}
	
	public void setSavedAlarm(MediaAlarm savedAlarm) {
		this.savedAlarm = savedAlarm;
	}
}
