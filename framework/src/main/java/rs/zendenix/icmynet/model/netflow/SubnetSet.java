/*
 * A named list of subnet strings stored as a JPA entity, with the subnets kept in a separate
 * collection table. The constructor copies the list it is given, while getSubnets hands out the
 * live list.
 */
package rs.zendenix.icmynet.model.netflow;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

/**
 * A named set of subnets in CIDR notation ("10.1.0.0/16", "2001:db8::/32"); an address in any of
 * them belongs to the set.
 */
@Entity
@Table(name = "subnet_set")
public class SubnetSet {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private String name;

	/**
	 * Each subnet is one row of subnet_set_subnet, joined by subnet_set_id. The strings are not
	 * checked here, so any text is stored as given.
	 */
	@ElementCollection
	@CollectionTable(name = "subnet_set_subnet", joinColumns = @JoinColumn(name = "subnet_set_id"))
	@Column(name = "subnet", nullable = false)
	private List<String> subnets = new ArrayList<String>();

	public SubnetSet() {
	}

	public SubnetSet(String name, List<String> subnets) {
		this.name = name;
		// Copies the list, so later changes to the caller's list do not reach the entity; a null
		// list throws NullPointerException here.
		this.subnets = new ArrayList<String>(subnets);
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the list the entity holds, so edits made through it change the stored subnets when
	 * the entity is next saved.
	 */
	public List<String> getSubnets() {
		return subnets;
	}
}
