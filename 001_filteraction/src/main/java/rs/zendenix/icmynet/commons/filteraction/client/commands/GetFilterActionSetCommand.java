/*
 * Command that names the service whose filter action set should be loaded, with the session handed
 * to the Command base; getFilterActionSet in the provider builds it.
 */
package rs.zendenix.icmynet.commons.filteraction.client.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Gets filter action set from backend
 */
public class GetFilterActionSetCommand extends Command<GetFilterActionSetResponse> {

	private static final long serialVersionUID = 1L;

	private String service_name;

	/**
	 * Leaves service_name null.
	 */
	public GetFilterActionSetCommand() {
	};

	public GetFilterActionSetCommand(
			SecureSession session, String service_name) {
		super(session);
		this.service_name = service_name;
	}

	public String getServiceName() {
		return service_name;
	}

}
