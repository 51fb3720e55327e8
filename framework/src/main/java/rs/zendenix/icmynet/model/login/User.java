/*
 * Maps an application account to the users table, with a unique, required username and a user
 * type.
 */
package rs.zendenix.icmynet.model.login;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.zendenix.icmynet.model.login.module.UserType;

/**
 * A user of the application; the password is stored as a salted hash (see LoginManagerImpl).
 */
@Entity
@Table(name = "users")
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the database assigns an identity on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(unique = true, nullable = false)
	private String username;

	/**
	 * setPassword stores its argument unchanged; no hashing happens in this class.
	 */
	private String password;

	private String email;

	/**
	 * Stored as the enum constant's name in column user_type, so renaming a UserType constant
	 * stops existing rows from loading.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "user_type")
	private UserType userType;

	public Long getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}
}
