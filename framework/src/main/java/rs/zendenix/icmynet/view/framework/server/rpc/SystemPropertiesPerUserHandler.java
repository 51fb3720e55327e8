/*
 * For the command's module and the user behind its session, reads each requested text property and
 * returns the ones found, keyed by name.
 */
package rs.zendenix.icmynet.view.framework.server.rpc;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.common.UserPropertiesManager;
import rs.zendenix.icmynet.manager.common.UserPropertiesManagerImpl;
import rs.zendenix.icmynet.view.framework.client.command.SystemPropertiesPerUserCommand;
import rs.zendenix.icmynet.view.framework.client.command.SystemPropertiesPerUserResponse;

/**
 * The signed-in user's stored values of the requested properties; absent ones are left out.
 */
public class SystemPropertiesPerUserHandler extends EmCommandHandler<SystemPropertiesPerUserCommand, SystemPropertiesPerUserResponse> {

	@Override
	public Class<SystemPropertiesPerUserCommand> getCommandClass() {
		return SystemPropertiesPerUserCommand.class;
	}

	@Override
	public SystemPropertiesPerUserResponse handle(EntityManager em, SystemPropertiesPerUserCommand command) {
		SystemPropertiesPerUserResponse response = new SystemPropertiesPerUserResponse();
		UserPropertiesManager manager = new UserPropertiesManagerImpl();
		manager.setEm(em);
		// Not null when reached through the service's execute: this handler declares no
		// SecureMethod, so the required level is READ, and a command without a stored session is
		// refused before this runs.
		String username = SessionStore.get(command.getSession()).getUsername();
		for (String key : command.getRequestProperties()) {
			String value = manager.getTextProperty(command.getModule(), username, key);
			if (value != null) {
				response.getPropertyValues().put(key, value);
			}
		}
		// Success is set even when none of the properties was found.
		response.setSuccess(true);
		return response;
	}
}
