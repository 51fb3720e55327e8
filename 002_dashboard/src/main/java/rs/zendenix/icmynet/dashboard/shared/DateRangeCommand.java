/*
 * Base of the dashboard statistics commands: passes the session on to Command and adds a start
 * date and an end date, both null until set.
 */
package rs.zendenix.icmynet.dashboard.shared;

import java.util.Date;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * A dashlet's request for the statistics of the timeframe from startDate to endDate.
 */
public abstract class DateRangeCommand<R extends Response> extends Command<R> {

	private static final long serialVersionUID = 1L;

	private Date startDate;

	private Date endDate;

	/**
	 * Leaves the session and both dates unset; the subclasses' own no-argument constructors call
	 * it.
	 */
	public DateRangeCommand() {
	}

	public DateRangeCommand(SecureSession session) {
		super(session);
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
