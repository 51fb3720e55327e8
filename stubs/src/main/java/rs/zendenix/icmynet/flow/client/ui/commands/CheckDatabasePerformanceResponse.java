/*
 * Stand-in for a command of the NetFlow module, which is not part of this program; ElreRio
 * sends it with a "netflow" session and the stand-in handler answers from NetFlowSystemCheck.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class CheckDatabasePerformanceResponse extends Response {

	private static final long serialVersionUID = 1L;

	/** null when the database keeps up */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
