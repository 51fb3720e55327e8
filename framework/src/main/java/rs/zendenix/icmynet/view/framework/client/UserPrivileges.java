package rs.zendenix.icmynet.view.framework.client;

import java.util.Map;

import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * The signed-in user's level per module, as the sessions of the sign-in carry it. The server
 * checks every command again; this only decides what the screens offer.
 */
public class UserPrivileges {

	/**
	 * Keyed by module tag. A tag with no entry, or an entry without a level, counts as NONE.
	 */
	private final Map<String, SecureSession> sessions;

	UserPrivileges(Map<String, SecureSession> sessions) {
		this.sessions = sessions;
	}

	/** @return the user's level on the module, NONE without a session */
	public SecurityLevel getModulePermission(String tag) {
		SecureSession session = sessions.get(tag);
		return session == null || session.getLevel() == null ? SecurityLevel.NONE : session.getLevel();
	}

	public boolean isRead(String tag) {
		// Compares the levels' numbers, so any level numbered at or above READ's passes.
		return getModulePermission(tag).getLevel() >= SecurityLevel.READ.getLevel();
	}

	public boolean isWrite(String tag) {
		return getModulePermission(tag).getLevel() >= SecurityLevel.WRITE.getLevel();
	}

	/** This program has no guest users (its user types are ADMIN and USER). */
	public boolean isGuest() {
		return false;
	}

	/** This program has no show-case users (its user types are ADMIN and USER). */
	public boolean isShowCase() {
		return false;
	}
}
