/*
 * Signs a user in. Once checkPassword accepts the credentials, it opens one stored session per
 * module where the user's level is above NONE, returns them keyed by module and sets success. A
 * failed check returns an empty response with success left false.
 */
package rs.zendenix.icmynet.view.framework.server.rpc;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.login.LoginManager;
import rs.zendenix.icmynet.manager.login.LoginManagerImpl;
import rs.zendenix.icmynet.model.login.module.ModulePermission;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.command.LoginCommand;
import rs.zendenix.icmynet.view.framework.client.command.LoginResponse;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;

/**
 * Sign-in: with the right password, one session per module the user has rights on.
 */
public class LoginHandler extends EmCommandHandler<LoginCommand, LoginResponse> {

	@Override
	public Class<LoginCommand> getCommandClass() {
		return LoginCommand.class;
	}

	/**
	 * This override exists only to carry SecurityLevel.NONE: the service reads the annotation from
	 * handle(LoginCommand), and a sign-in has no session yet.
	 */
	@Override
	@SecureMethod(SecurityLevel.NONE)
	public LoginResponse handle(LoginCommand command) {
		return super.handle(command);
	}

	@Override
	public LoginResponse handle(EntityManager em, LoginCommand command) {
		LoginResponse response = new LoginResponse();
		LoginManager manager = new LoginManagerImpl();
		manager.setEm(em);
		if (manager.checkPassword(command.getUsername(), command.getPassword()) != null) {
			for (ModulePermission permission : manager.getModulePermissions(command.getUsername())) {
				// Modules at level NONE get no session, so the client receives none for them.
				if (permission.getLevel() != SecurityLevel.NONE) {
					response.getSessions().put(permission.getModule(),
							SessionStore.open(command.getUsername(), permission.getModule(), permission.getLevel()));
				}
			}
			response.setSuccess(true);
		}
		return response;
	}
}
