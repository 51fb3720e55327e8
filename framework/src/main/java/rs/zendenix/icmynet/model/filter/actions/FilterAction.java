package rs.zendenix.icmynet.model.filter.actions;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.filter.CriterionCodec;
import rs.zendenix.icmynet.model.filter.CriterionEntity;

/**
 * A rule of a {@link FilterActionSet}: when its criterion holds, its action ("ACCEPT",
 * "REJECT") is the outcome. The criterion is stored as text ({@link CriterionCodec}) in column
 * criterion. An id of 0 marks an action not stored yet. The set's default action travels to the
 * browser as a FilterAction marked {@link #isDefaultAction()}, never stored as one.
 */
@Entity
@Table(name = "filter_action")
public class FilterAction extends CriterionEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 until the database assigns the identity on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	@Column(nullable = false)
	private String name;

	@Column(length = 4000)
	private String description;

	private String action;

	private boolean disabled;

	/**
	 * Decides evaluation order: the set loads actions ascending by it, and FilterActionSet.copy
	 * sorts by it.
	 */
	private int ordering;

	/**
	 * With mappedBy on the set, this field writes set_id; an action added to the set's list
	 * without its owner set is not linked.
	 */
	@ManyToOne
	@JoinColumn(name = "set_id")
	private FilterActionSet owner;

	/**
	 * Transient: only the browser copy of a set's default action has it true.
	 */
	@Transient
	private boolean defaultAction;

	public FilterAction() {
	}

	public FilterAction(String description, String action, Criterion criterion) {
		this.description = description;
		this.action = action;
		// Through setCriterion so the stored text matches the tree.
		setCriterion(criterion);
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public FilterActionSet getOwner() {
		return owner;
	}

	public void setOwner(FilterActionSet owner) {
		this.owner = owner;
	}

	public boolean isDefaultAction() {
		return defaultAction;
	}

	public void setIsDefaultAction(boolean defaultAction) {
		this.defaultAction = defaultAction;
	}

	/** A copy with its own copy of the criterion and the same id and owner. */
	public FilterAction clone() {
		// The constructor re-encodes the copied tree, so the copy's text matches too.
		FilterAction copy = new FilterAction(description, action, copyOfCriterion());
		copy.id = id;
		copy.name = name;
		copy.disabled = disabled;
		copy.ordering = ordering;
		copy.owner = owner;
		copy.defaultAction = defaultAction;
		return copy;
	}

	/** Equal when every value but the owner is equal. */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FilterAction)) {
			return false;
		}
		FilterAction other = (FilterAction) obj;
		// Compares decoded trees, not stored text, so an in-place edit not yet stored counts; the
		// owner is left out, so actions compare apart from the set object holding them.
		return id == other.id && same(name, other.name) && same(description, other.description) && same(action, other.action)
				&& disabled == other.disabled && ordering == other.ordering && defaultAction == other.defaultAction
				&& same(getCriterion(), other.getCriterion());
	}

	@Override
	public int hashCode() {
		// Only id and name, both part of equals.
		return (int) (id ^ (id >>> 32)) * 31 + (name == null ? 0 : name.hashCode());
	}
}
