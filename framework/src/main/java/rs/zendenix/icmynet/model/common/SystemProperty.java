/*
 * JPA entity for one text setting in table system_properties, identified by module and name with
 * an optional user name. Only the value can be changed after construction, and the id comes from
 * the database identity column.
 */
package rs.zendenix.icmynet.model.common;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A setting of a module, stored as text; with a user name it belongs to that user only.
 */
@Entity
@Table(name = "system_properties")
public class SystemProperty {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private String module;

	private String username;

	/**
	 * The Java field is key, but the column is name; queries in JPQL use key.
	 */
	@Column(name = "name", nullable = false)
	private String key;

	/**
	 * The column holds up to 4000 characters, so longer values fail on insert or update.
	 */
	@Column(name = "value", length = 4000)
	private String value;

	public SystemProperty() {
	}

	public SystemProperty(String module, String username, String key, String value) {
		this.module = module;
		this.username = username;
		this.key = key;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
