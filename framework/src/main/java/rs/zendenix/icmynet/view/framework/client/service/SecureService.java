/*
 * Declares the single remote call the client makes: a Command goes in and its Response comes back,
 * while a refused session check on the server arrives as InsufficientPriviledgesException.
 */
package rs.zendenix.icmynet.view.framework.client.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;

/**
 * The one GWT-RPC endpoint: every command goes through it to its handler.
 */
@RemoteServiceRelativePath("secure")
public interface SecureService extends RemoteService {

	Response execute(Command<?> command) throws InsufficientPriviledgesException;
}
