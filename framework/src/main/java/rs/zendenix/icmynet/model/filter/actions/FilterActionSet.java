package rs.zendenix.icmynet.model.filter.actions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import rs.zendenix.icmynet.model.filter.adapter.AbstractValueProvider;

/**
 * The filter actions of one service ("MEDIA"), in their ordering, and the action taken when none
 * of them applies. An id of 0 marks a set not stored yet.
 */
@Entity
@Table(name = "filter_action_set")
public class FilterActionSet implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	/**
	 * One set per service name.
	 */
	@Column(name = "service_name", unique = true, nullable = false)
	private String serviceName;

	@Column(name = "default_action")
	private String defaultAction;

	@OneToMany(mappedBy = "owner", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@OrderBy("ordering ASC")
	private List<FilterAction> actions = new ArrayList<FilterAction>();

	/**
	 * Not stored; 0 until updateMaxOrderingNumber runs.
	 */
	@Transient
	private int maxOrderingNumber;

	public FilterActionSet() {
	}

	public FilterActionSet(String serviceName, String defaultAction) {
		this.serviceName = serviceName;
		this.defaultAction = defaultAction;
	}

	/**
	 * @return the action of the first enabled filter action (in list order, which is their
	 *         ordering) whose criterion holds for the object, else the default action
	 */
	public <T> String getOutcome(T object, AbstractValueProvider<String, T> provider) {
		for (FilterAction action : actions) {
			// Disabled actions and those without a criterion are skipped; the first match wins,
			// and an unknown operation's IllegalStateException propagates.
			if (!action.isDisabled() && action.getCriterion() != null && action.getCriterion().eval(object, provider)) {
				return action.getAction();
			}
		}
		return defaultAction;
	}

	/**
	 * @return a plain copy (no persistence state, plain lists) with copies of the actions sorted by
	 *         their ordering, as sent to the browser
	 */
	public FilterActionSet copy() {
		FilterActionSet copy = new FilterActionSet(serviceName, defaultAction);
		// Keeps the id so the copy can be matched to the stored set.
		copy.id = id;
		for (FilterAction action : actions) {
			FilterAction actionCopy = action.clone();
			// The copies belong to the copy, not to this set.
			actionCopy.setOwner(copy);
			copy.actions.add(actionCopy);
		}
		// Collections.sort is stable, so actions with equal ordering keep their list order.
		Collections.sort(copy.actions, new Comparator<FilterAction>() {
			@Override
			public int compare(FilterAction a, FilterAction b) {
				return a.getOrdering() - b.getOrdering();
			}
		});
		copy.updateMaxOrderingNumber();
		return copy;
	}

	public long getId() {
		return id;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getDefaultAction() {
		return defaultAction;
	}

	public void setDefaultAction(String defaultAction) {
		this.defaultAction = defaultAction;
	}

	public List<FilterAction> getActions() {
		return actions;
	}

	public boolean removeAction(FilterAction action) {
		// Removes the first action equal by FilterAction.equals, not necessarily the same object.
		return actions.remove(action);
	}

	public int getMaxOrderingNumber() {
		return maxOrderingNumber;
	}

	/** Takes the highest ordering of the actions (0 without actions). */
	public void updateMaxOrderingNumber() {
		// Starting at 0, negative orderings give 0; orderings 3, 7, 5 give 7.
		maxOrderingNumber = 0;
		for (FilterAction action : actions) {
			maxOrderingNumber = Math.max(maxOrderingNumber, action.getOrdering());
		}
	}
}
