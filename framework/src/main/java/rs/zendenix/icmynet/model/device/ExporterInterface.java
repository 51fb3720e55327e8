/*
 * JPA entity that names one interface of an exporter. The pair of exporter id and interface number
 * is unique in the table, so each interface has at most one name. Fields are set only in the
 * constructor, and there are no setters.
 */
package rs.zendenix.icmynet.model.device;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * The name of an exporter's interface, by its SNMP index (the number in the flow records).
 */
@Entity
@Table(name = "exporter_interface", uniqueConstraints = @UniqueConstraint(columnNames = { "exporter_id", "interface_number" }))
public class ExporterInterface {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "exporter_id", nullable = false)
	private long exporterId;

	// Together with exporterId, this forms the unique key; inserting a second row for the same
	// pair fails on the constraint.
	@Column(name = "interface_number")
	private int interfaceNumber;

	private String name;

	public ExporterInterface() {
	}

	public ExporterInterface(long exporterId, int interfaceNumber, String name) {
		this.exporterId = exporterId;
		this.interfaceNumber = interfaceNumber;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public long getExporterId() {
		return exporterId;
	}

	public int getInterfaceNumber() {
		return interfaceNumber;
	}

	public String getName() {
		return name;
	}
}
