/*
 * Stand-in for a command of the NetFlow module, which is not part of this program; ElreRio
 * sends it with a "netflow" session and the stand-in handler answers from NetFlowSystemCheck.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.Date;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class CheckDatabasePerformanceCommand extends Command<CheckDatabasePerformanceResponse> {

	private static final long serialVersionUID = 1L;

	private Date checkStart;

	private Date checkEnd;

	public CheckDatabasePerformanceCommand() {
	}

	public CheckDatabasePerformanceCommand(SecureSession session) {
		super(session);
	}

	public Date getCheckStart() {
		return checkStart;
	}

	public void setCheckStart(Date checkStart) {
		this.checkStart = checkStart;
	}

	public Date getCheckEnd() {
		return checkEnd;
	}

	public void setCheckEnd(Date checkEnd) {
		this.checkEnd = checkEnd;
	}
}
