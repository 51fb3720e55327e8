/*
 * Response that carries the media alarm list back from a GetMediaAlarmCommand, filled either whole
 * by setAlarms or one alarm at a time.
 */
package rs.zendenix.icmynet.media.client.alarm.commands;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetMediaAlarmResponse extends Response {

	private static final long serialVersionUID = 1L;
	private List<MediaAlarm> alarms;

	public GetMediaAlarmResponse() {
		super();
	}
	
	public List<MediaAlarm> getAlarms() {
		return alarms;
	}
	
	public void setAlarms(List<MediaAlarm> alarms) {
		this.alarms = alarms;
	}
	
	/**
	 * The list is created on first add, so a response that never receives an alarm or a set
	 * returns null from getAlarms, not an empty list.
	 */
	public void addAlarm(MediaAlarm alarm) {
		if (alarms == null) {
			alarms = new ArrayList<MediaAlarm>();
		}
		alarms.add(alarm);
	}
}
