package rs.zendenix.icmynet.model.netflow;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The user name behind an address: traffic to the address is the user's download, traffic from
 * it the upload.
 */
@Entity
@Table(name = "end_user")
public class EndUser {

	/**
	 * Null until the database assigns it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Unique, so an address has at most one end user. Mapping a second user to the same address
	 * fails on insert.
	 */
	@Column(unique = true, nullable = false)
	private String address;

	@Column(nullable = false)
	private String username;

	public EndUser() {
	}

	/**
	 * There are no setters, so the address and user name are fixed once the row exists.
	 */
	public EndUser(String address, String username) {
		this.address = address;
		this.username = username;
	}

	public Long getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public String getUsername() {
		return username;
	}
}
