/*
 * Command that carries the id of one filter action to fetch, with the session handed to the
 * Command base; its reply type is GetFilterActionResponse.
 */
package rs.zendenix.icmynet.commons.filteraction.client.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Gets filter action from backend
 *
 */
public class GetFilterActionCommand extends Command<GetFilterActionResponse> {

	private static final long serialVersionUID = 1L;

	private long id;

	/**
	 * Leaves id at its default of 0.
	 */
	public GetFilterActionCommand() {
	};

	public GetFilterActionCommand(SecureSession session, long id) {
		super(session);
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
