package rs.zendenix.icmynet.view.framework.client.service;

import com.google.gwt.user.client.rpc.AsyncCallback;

import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The answer to one command: {@link #onResponse} gets the response; a failure is shown as a
 * critical message unless a subclass handles it.
 */
public abstract class ServiceResponse<R extends Response> implements AsyncCallback<R> {

	public abstract void onResponse(R response);

	@Override
	public void onSuccess(R result) {
		// A response with success false still arrives here, not in onFailure.
		onResponse(result);
	}

	@Override
	public void onFailure(Throwable caught) {
		// Shown to the user as a CRITICAL message with the failure's text.
		Framework.fireEvent(new MessageEvent(caught));
	}
}
