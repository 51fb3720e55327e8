package rs.zendenix.icmynet.media.client.alarm.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The id of the removed alarm; null when nothing was removed.
 */
public class RemoveMediaAlarmResponse extends Response {

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed so that null can mark that nothing was removed.
	 */
	private Long oldId;

	public Long getOldId() {
		return oldId;
	}

	public void setOldId(Long oldId) {
		this.oldId = oldId;
	}
}
