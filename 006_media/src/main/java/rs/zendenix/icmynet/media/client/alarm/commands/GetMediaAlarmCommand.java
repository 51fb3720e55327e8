/*
 * Command that carries nothing but its session, answered by a GetMediaAlarmResponse holding the
 * media alarm list.
 */
package rs.zendenix.icmynet.media.client.alarm.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class GetMediaAlarmCommand extends Command<GetMediaAlarmResponse> {

	private static final long serialVersionUID = 1L;

	public GetMediaAlarmCommand() {
		super();
	}

	public GetMediaAlarmCommand(SecureSession session) {
		super(session);
	}
}
