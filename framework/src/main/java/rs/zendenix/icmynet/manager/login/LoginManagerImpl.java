package rs.zendenix.icmynet.manager.login;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.ModulePermission;
import rs.zendenix.icmynet.model.login.module.UserType;

/**
 * Users and their module levels. Passwords are stored as the hex SHA-256 of the password, which
 * PostgreSQL computes as encode(sha256(convert_to('password','UTF8')),'hex').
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
		// A null name or password never matches.
		if (username == null || password == null) {
			return null;
		}
		List<User> users = em.createQuery("SELECT u FROM User u WHERE u.username = :username", User.class)
				.setParameter("username", username).getResultList();
		// The comparison ignores case, so upper-case hex in the table matches the lower-case
		// output of hash. If several users share the name, the first row is checked.
		if (users.isEmpty() || !hash(password).equalsIgnoreCase(users.get(0).getPassword())) {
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
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lower-case digits, negative ones included: 10 gives "0a",
				// -1 gives "ff". The 32 bytes give 64 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must offer SHA-256, so this is not expected.
			throw new IllegalStateException(e);
		}
	}
}
