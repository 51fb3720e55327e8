/*
 * Carries a sign-in's user name and password to the server. Framework.signIn builds it from the
 * form, with no session.
 */
package rs.zendenix.icmynet.view.framework.client.command;

import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Signs a user in; needs no session.
 */
public class LoginCommand extends Command<LoginResponse> {

	private static final long serialVersionUID = 1L;

	private String username;

	private String password;

	/**
	 * The no-argument constructor is needed for GWT RPC serialization.
	 */
	public LoginCommand() {
	}

	public LoginCommand(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
