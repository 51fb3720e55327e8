/*
 * Sends filter-action requests to the backend through Framework.execute and reports each outcome
 * to the builder inherited from the parent class. Each operation builds a command that carries the
 * secure session, executes it asynchronously, and routes onFailure and onResponse to the matching
 * builder handler with a success flag and a payload. The builder must be set with setBuilder
 * before any callback arrives, because the callbacks call it without a null check. The key
 * provider is created on first request and then reused.
 */
package rs.zendenix.icmynet.commons.filteraction.client;

import com.google.gwt.view.client.ProvidesKey;

import rs.zendenix.icmynet.commons.filteraction.client.commands.GetFilterActionCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.GetFilterActionResponse;
import rs.zendenix.icmynet.commons.filteraction.client.commands.GetFilterActionSetCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.GetFilterActionSetResponse;
import rs.zendenix.icmynet.commons.filteraction.client.commands.RemoveFilterActionCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.RemoveFilterActionResponse;
import rs.zendenix.icmynet.commons.filteraction.client.commands.SaveFilterActionCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.SaveFilterActionResponse;
import rs.zendenix.icmynet.commons.filteraction.client.commands.SwapFilterActionCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.SwapFilterActionResponse;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * Filter action provider
 *
 */
public class DefaultFilterActionDataProvider extends
		AbstractFilterActionBuilderDataProvider {

	// Key provider.
	private ProvidesKey<FilterAction> keyProvider;
	/**
	 * Session given to this provider at construction and passed into every command it creates.
	 */
	private SecureSession secure_session;

	public DefaultFilterActionDataProvider(SecureSession secure_session) {
		this.secure_session = secure_session;
	}

	@Override
	public void getFilterActionSet(String service_name) {

		GetFilterActionSetCommand cmd = new GetFilterActionSetCommand(
				secure_session, service_name);

		Framework.execute(cmd,
				new ServiceResponse<GetFilterActionSetResponse>() {

					@Override
					public void onFailure(Throwable caught) {
						// Runs the inherited failure handling first, then reports false with no
						// set to the builder.
						super.onFailure(caught);
						builder.handleFilterActionSetLoadingComplete(false,
								null);
					}

					@Override
					public void onResponse(GetFilterActionSetResponse result) {

						// A null or unsuccessful result reports false with no set, like a
						// failure.
						if (result != null && result.isSuccess()) {

							builder.handleFilterActionSetLoadingComplete(true, result
									.getFilterActionSet());
						} else {
							builder.handleFilterActionSetLoadingComplete(false, null);
						}
					}
				});
	}

	@Override
	public void getFilterAction(long id) {

		GetFilterActionCommand cmd = new GetFilterActionCommand(
				secure_session, id);

		Framework.execute(cmd,
				new ServiceResponse<GetFilterActionResponse>() {

					@Override
					public void onFailure(Throwable caught) {
						// As with the set load, inherited handling runs before the builder learns
						// of the failure.
						super.onFailure(caught);
						builder.handleFilterActionLoadingComplete(false,
								null);
					}

					@Override
					public void onResponse(GetFilterActionResponse result) {

						// An unsuccessful or null result reports false with no action, like a failure.
						if (result != null && result.isSuccess()) {

							builder.handleFilterActionLoadingComplete(true, result
									.getFilterAction());
						} else {
							builder.handleFilterActionLoadingComplete(false, null);
						}
					}
				});
	}

	@Override
	public ProvidesKey<FilterAction> getKeyProvider() {

		// Created lazily and cached, so every call after the first returns the same instance.
		if (keyProvider == null) {

			// Key provider.
			keyProvider = new ProvidesKey<FilterAction>() {

				@Override
				public Object getKey(FilterAction item) {
					// Items are keyed by their id, and a null item maps to a null key instead of
					// throwing.
					return item == null ? null : item.getId();
				}
			};
		}

		return keyProvider;
	}

	@Override
	public void saveFilterAction(FilterAction action) {

		// The action's owner is sent as the set to save into, so action must not be null here or
		// getOwner throws before any request is sent.
		SaveFilterActionCommand cmd = new SaveFilterActionCommand(secure_session, action
				.getOwner(), action);

		Framework.execute(cmd,
				new ServiceResponse<SaveFilterActionResponse>() {

					@Override
					public void onFailure(Throwable caught) {
						super.onFailure(caught);
						builder.handleSaveComplete(false, null);
					}

					@Override
					public void onResponse(SaveFilterActionResponse result) {

						// Unlike the other operations, a null result makes no builder call at all.
						// A non-null result is forwarded whole with its own success flag, so the
						// builder can read isInsertion or the error message even when success is
						// false.
						if (result != null) {

							builder.handleSaveComplete(result.isSuccess(), result);
						}
					}
				});
	}

	@Override
	public void removeFilterAction(FilterAction action) {

		RemoveFilterActionCommand cmd = new RemoveFilterActionCommand(secure_session, action);

		Framework.execute(cmd,
				new ServiceResponse<RemoveFilterActionResponse>() {

					@Override
					public void onFailure(Throwable caught) {
						super.onFailure(caught);
						builder.handleRemoveComplete(false, null);
					}

					@Override
					public void onResponse(RemoveFilterActionResponse result) {

						// On success the builder receives the action returned in the response, not
						// the argument that was sent.
						if (result != null && result.isSuccess()) {

							builder.handleRemoveComplete(true, result.getFilterAction());
						} else {
							builder.handleRemoveComplete(false, null);
						}
					}
				});
	}

	@Override
	public void moveUpFilterAction(FilterAction current, FilterAction other) {

		// The action being moved goes first and its neighbour second. Move up and move down build
		// the same command and differ only in which builder handler receives the outcome.
		SwapFilterActionCommand cmd = new SwapFilterActionCommand(secure_session, current, other);

		Framework.execute(cmd,
				new ServiceResponse<SwapFilterActionResponse>() {

					@Override
					public void onFailure(Throwable caught) {
						super.onFailure(caught);
						builder.handleMoveUpComplete(false, null);
					}

					@Override
					public void onResponse(SwapFilterActionResponse result) {

						if (result != null && result.isSuccess()) {

							// On success the builder gets the set carried by the response, not a
							// locally reordered copy.
							builder.handleMoveUpComplete(true, result.getFilterActionSet());
						} else {
							builder.handleMoveUpComplete(false, null);
						}
					}
				});
	}

	@Override
	public void moveDownFilterAction(FilterAction current, FilterAction other) {

		SwapFilterActionCommand cmd = new SwapFilterActionCommand(secure_session, current, other);

		Framework.execute(cmd,
				new ServiceResponse<SwapFilterActionResponse>() {

					@Override
					public void onFailure(Throwable caught) {
						super.onFailure(caught);
						builder.handleMoveDownComplete(false, null);
					}

					@Override
					public void onResponse(SwapFilterActionResponse result) {

						if (result != null && result.isSuccess()) {

							// Mirrors moveUpFilterAction but reports through
							// handleMoveDownComplete.
							builder.handleMoveDownComplete(true, result.getFilterActionSet());
						} else {
							builder.handleMoveDownComplete(false, null);
						}
					}
				});
	}
}
