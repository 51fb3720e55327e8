package rs.zendenix.icmynet.view.framework.client.command;

import java.util.HashMap;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * One session per module the signed-in user has rights on, keyed by module tag; empty when the
 * user name or password is wrong.
 */
public class LoginResponse extends Response {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty and is filled only after the password check, so a failed sign-in returns it
	 * empty with success false.
	 */
	private HashMap<String, SecureSession> sessions = new HashMap<String, SecureSession>();

	public HashMap<String, SecureSession> getSessions() {
		return sessions;
	}
}
