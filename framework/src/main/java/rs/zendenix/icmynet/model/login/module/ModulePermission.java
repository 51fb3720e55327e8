/*
 * Stores one user's security level on one named module as a JPA entity in table user_module, with
 * an id the database generates. The no-argument constructor is for the persistence provider; the
 * three-argument one builds a new row that is not stored yet.
 */
package rs.zendenix.icmynet.model.login.module;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A user's level on one module ("misc", "netflow", "medianet", "dashboard", ...).
 */
@Entity
@Table(name = "user_module")
public class ModulePermission {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private String username;

	@Column(nullable = false)
	private String module;

	/**
	 * Stored as the constant's name rather than its ordinal, so reordering the SecurityLevel
	 * constants does not change what stored rows mean. The column is not declared non-null.
	 */
	@Enumerated(EnumType.STRING)
	private SecurityLevel level;

	public ModulePermission() {
	}

	public ModulePermission(String username, String module, SecurityLevel level) {
		this.username = username;
		this.module = module;
		this.level = level;
	}

	public String getModule() {
		return module;
	}

	public SecurityLevel getLevel() {
		return level;
	}
}
