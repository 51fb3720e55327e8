/*
 * Maps a named traffic pattern to a row of the pattern table through JPA, with an identity key
 * that the database fills in and a flag stored in the all_traffic column.
 */
package rs.zendenix.icmynet.model.netflow.patterns;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A NetFlow traffic pattern; the predefined one marked allTraffic stands for all the traffic.
 */
@Entity
@Table(name = "pattern")
public class Pattern {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private String name;

	@Column(name = "all_traffic")
	private boolean allTraffic;

	/**
	 * JPA builds entities through this no-argument constructor, which leaves every field unset.
	 */
	public Pattern() {
	}

	public Pattern(String name, boolean allTraffic) {
		this.name = name;
		this.allTraffic = allTraffic;
	}

	/**
	 * Stays null until the entity is inserted, because the IDENTITY strategy lets the database
	 * assign it.
	 */
	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isAllTraffic() {
		return allTraffic;
	}
}
