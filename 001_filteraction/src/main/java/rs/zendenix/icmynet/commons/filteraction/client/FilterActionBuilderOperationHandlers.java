/*
 * Callbacks the data provider calls once per finished asynchronous backend operation, one for each
 * operation, each with a success flag and a payload that the provider sets to null on most failure
 * paths.
 */
package rs.zendenix.icmynet.commons.filteraction.client;

import rs.zendenix.icmynet.commons.filteraction.client.commands.SaveFilterActionResponse;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;

/**
 * Lister informed about result of provider operation
 */
public interface FilterActionBuilderOperationHandlers {

	/**
	 * Receives the whole response, which can be non-null even when success is false.
	 */
	void handleSaveComplete(boolean success, SaveFilterActionResponse response);

	void handleRemoveComplete(boolean success, FilterAction action);

	void handleMoveUpComplete(boolean success, FilterActionSet actionSet);

	void handleMoveDownComplete(boolean success, FilterActionSet actionSet);

	void handleFilterActionSetLoadingComplete(boolean success, FilterActionSet actionSet);

	void handleFilterActionLoadingComplete(boolean success, FilterAction action);
}
