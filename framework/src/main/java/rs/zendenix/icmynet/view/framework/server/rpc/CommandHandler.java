package rs.zendenix.icmynet.view.framework.server.rpc;

import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Serves one command class. The permission it needs is the {@link
 * rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod} on its handle method (READ
 * when there is none).
 */
public interface CommandHandler<C extends Command<R>, R extends Response> {

	/**
	 * The exact class the service maps to this handler; there is one handler per command class.
	 */
	Class<C> getCommandClass();

	R handle(C command);
}
