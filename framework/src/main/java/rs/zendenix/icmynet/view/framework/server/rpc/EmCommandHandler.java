/*
 * Gives each command its own EntityManager from the shared factory and closes it in the finally
 * block, whether the work succeeds or throws. Subclasses do their work in handle(em, command) and
 * must not keep the manager once it returns.
 */
package rs.zendenix.icmynet.view.framework.server.rpc;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * A handler that gets its own EntityManager for each command, closed afterwards.
 */
public abstract class EmCommandHandler<C extends Command<R>, R extends Response> implements CommandHandler<C, R> {

	public abstract R handle(EntityManager em, C command);

	@Override
	public R handle(C command) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			return handle(em, command);
		} finally {
			em.close();
		}
	}
}
