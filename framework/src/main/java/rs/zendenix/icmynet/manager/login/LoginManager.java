/*
 * Declares user lookups for login: users of a type, a password check and a user's module
 * permissions, run with the EntityManager passed to setEm.
 */
package rs.zendenix.icmynet.manager.login;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.ModulePermission;
import rs.zendenix.icmynet.model.login.module.UserType;

public interface LoginManager {

	void setEm(EntityManager em);

	List<User> getUsersByType(UserType type);

	/** @return the user when the password matches, else null */
	User checkPassword(String username, String password);

	List<ModulePermission> getModulePermissions(String username);
}
