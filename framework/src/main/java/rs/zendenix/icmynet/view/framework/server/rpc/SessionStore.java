package rs.zendenix.icmynet.view.framework.server.rpc;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * Sessions issued at sign-in, held in memory for the life of the application.
 */
public final class SessionStore {

	public static final class Entry {
		private final String username;
		private final SecurityLevel level;

		private Entry(String username, SecurityLevel level) {
			this.username = username;
			this.level = level;
		}

		public String getUsername() {
			return username;
		}

		public SecurityLevel getLevel() {
			return level;
		}
	}

	/**
	 * The key is the id, a slash and the module, so a session id works only with the module it was
	 * opened for.
	 */
	private static final Map<String, Entry> SESSIONS = new ConcurrentHashMap<String, Entry>();

	private SessionStore() {
	}

	public static SecureSession open(String username, String module, SecurityLevel level) {
		// Each module gets its own random id, even within one sign-in.
		SecureSession session = new SecureSession(UUID.randomUUID().toString(), module, level);
		SESSIONS.put(session.getId() + "/" + module, new Entry(username, level));
		return session;
	}

	/** @return the session's user and level, or null when it was not issued here */
	public static Entry get(SecureSession session) {
		// Without a session or id there is no entry, so the service then runs only commands that
		// require NONE.
		if (session == null || session.getId() == null) {
			return null;
		}
		return SESSIONS.get(session.getId() + "/" + session.getModule());
	}
}
