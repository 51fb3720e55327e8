package rs.zendenix.icmynet.commons.filteraction.client;

import com.google.gwt.view.client.ProvidesKey;

import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.view.commons.flex.FlexDataProvider;

/**
 * Filter action provider
 */
public abstract class AbstractFilterActionBuilderDataProvider extends
		FlexDataProvider<FilterAction> {

	/**
	 * Set through setBuilder before any operation runs; every response callback below reports to
	 * it, so a null builder fails inside the callback.
	 */
	protected FilterActionBuilder builder;

	protected void setBuilder(FilterActionBuilder builder) {
		this.builder = builder;
	}

	/**
	 * Gets filter action set from backend and notifies caller when action set
	 * is loaded
	 *
	 * @param service_name
	 *            name of service which is represented by filter action set
	 */
	public abstract void getFilterActionSet(String service_name);

	/**
	 * Result arrives asynchronously through handleFilterActionLoadingComplete on the builder.
	 */
	public abstract void getFilterAction(long id);

	public abstract void saveFilterAction(FilterAction action);

	public abstract void removeFilterAction(FilterAction action);

	/**
	 * Moves current above other; the result reports through handleMoveUpComplete.
	 */
	public abstract void moveUpFilterAction(FilterAction current, FilterAction other);

	public abstract void moveDownFilterAction(FilterAction current, FilterAction other);

	/**
	 * Keys identify rows by filter action, so the same action keeps its identity across reloads.
	 */
	public abstract ProvidesKey<FilterAction> getKeyProvider();
}
