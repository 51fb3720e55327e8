/*
 * Requests alarm statistics. The type parameter binds it to GetAlarmStatisticsResponse, and one
 * date field is the only data it adds to what Command carries.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.alarms.commands;

import java.util.Date;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class GetAlarmStatisticsCommand extends Command<GetAlarmStatisticsResponse> {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setBeforeDate is called; this class sets no default and does no checks of
	 * its own.
	 */
	private Date beforeDate;

	public GetAlarmStatisticsCommand() {
		super();
	}

	public GetAlarmStatisticsCommand(SecureSession session) {
		super(session);
	}

	public Date getBeforeDate() {
		return beforeDate;
	}

	public void setBeforeDate(Date beforeDate) {
		this.beforeDate = beforeDate;
	}


}
