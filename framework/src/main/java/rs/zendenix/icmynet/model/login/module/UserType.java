/*
 * Two kinds of user account: administrator and ordinary user.
 */
package rs.zendenix.icmynet.model.login.module;

public enum UserType {
	ADMIN, USER
}
