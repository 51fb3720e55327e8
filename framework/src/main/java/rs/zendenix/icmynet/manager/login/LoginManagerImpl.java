/*
 * Looks users and their module permissions up through JPA queries, and hashes and verifies
 * passwords with jBCrypt. Every query runs on the entity manager given to setEm, so that call must
 * come before any lookup.
 */
package rs.zendenix.icmynet.manager.login;

import java.util.List;

import javax.persistence.EntityManager;

import org.mindrot.jbcrypt.BCrypt;

import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.ModulePermission;
import rs.zendenix.icmynet.model.login.module.UserType;

/**
 * Users and their module levels. Passwords are stored as bcrypt hashes with a salt of their own,
 * which PostgreSQL's pgcrypto computes as crypt('password', gen_salt('bf', 10)).
 */
public class LoginManagerImpl implements LoginManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public List<User> getUsersByType(UserType type) {
		return em.createQuery("SELECT u FROM User u WHERE u.userType = :type ORDER BY u.username", User.class)
				.setParameter("type", type).getResultList();
	}

	@Override
	public User checkPassword(String username, String password) {
		// Null input returns null at once, without a query.
		if (username == null || password == null) {
			return null;
		}
		List<User> users = em.createQuery("SELECT u FROM User u WHERE u.username = :username", User.class)
				.setParameter("username", username).getResultList();
		// Only the first user with that name is checked; an unknown user and a wrong password both
		// give null, so callers cannot tell them apart.
		if (users.isEmpty() || !matches(password, users.get(0).getPassword())) {
			return null;
		}
		return users.get(0);
	}

	@Override
	public List<ModulePermission> getModulePermissions(String username) {
		return em.createQuery("SELECT p FROM ModulePermission p WHERE p.username = :username", ModulePermission.class)
				.setParameter("username", username).getResultList();
	}

	public static String hash(String password) {
		// Each call draws a fresh random salt, so hashing "secret" twice gives two different
		// strings, and both verify.
		return BCrypt.hashpw(password, BCrypt.gensalt());
	}

	private static boolean matches(String password, String stored) {
		try {
			// A null stored value gives false; otherwise checkpw hashes the password again with
			// the salt held inside the stored string and compares the results.
			return stored != null && BCrypt.checkpw(password, stored);
		} catch (IllegalArgumentException e) {
			// not a bcrypt hash
			return false;
		}
	}
}
