package rs.zendenix.icmynet.view.framework.client.service;

import com.google.gwt.user.client.rpc.AsyncCallback;

import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public interface SecureServiceAsync {

	void execute(Command<?> command, AsyncCallback<Response> callback);
}
