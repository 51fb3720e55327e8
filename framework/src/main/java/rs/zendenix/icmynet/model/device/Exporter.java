package rs.zendenix.icmynet.model.device;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A NetFlow exporter (router) known by its address, with the name it is shown under.
 */
@Entity
@Table(name = "exporter")
public class Exporter {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(unique = true, nullable = false)
	private String address;

	private String name;

	public Exporter() {
	}

	public Exporter(String address, String name) {
		this.address = address;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}
}
