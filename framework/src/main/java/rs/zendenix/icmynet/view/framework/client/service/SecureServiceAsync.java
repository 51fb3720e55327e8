/*
 * Asynchronous twin of SecureService that GWT pairs with it by name; the response or the failure
 * reaches the callback instead of being returned.
 */
package rs.zendenix.icmynet.view.framework.client.service;

import com.google.gwt.user.client.rpc.AsyncCallback;

import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The browser side of {@link SecureService}.
 */
public interface SecureServiceAsync {

	void execute(Command<?> command, AsyncCallback<Response> callback);
}
