/*
 * Deletes a FilterAction inside its own transaction and returns the entity the manager gives back.
 * The transaction begins before the manager is built and commits before the response is filled, so
 * success becomes true only after the commit. Any exception is printed, an active transaction is
 * rolled back, and a failure response is returned. The EntityManager is closed in finally.
 */
package rs.zendenix.icmynet.commons.filteraction.server;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.commons.filteraction.client.commands.RemoveFilterActionCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.RemoveFilterActionResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.filter.FilterActionManager;
import rs.zendenix.icmynet.manager.filter.FilterActionManagerImpl;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class RemoveFilterActionHandler implements CommandHandler<RemoveFilterActionCommand, RemoveFilterActionResponse> {

	public Class<RemoveFilterActionCommand> getCommandClass() {
		return RemoveFilterActionCommand.class;
	}
	
	@Override
	@SecureMethod(SecurityLevel.WRITE)
	public RemoveFilterActionResponse handle(RemoveFilterActionCommand command) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		RemoveFilterActionResponse removeFilterActionResponse = new RemoveFilterActionResponse();
		removeFilterActionResponse.setSuccess(Boolean.FALSE);
		try {
			em.getTransaction().begin();
			FilterActionManager mngr = new FilterActionManagerImpl(em);
			FilterAction entity = mngr.remove(command.getFilterAction());
			// Commit comes before the response is filled, so a failing commit leaves success false
			// and no entity in the response.
			em.getTransaction().commit();
			removeFilterActionResponse.setFilterAction(entity);
			removeFilterActionResponse.setSuccess(Boolean.TRUE);
		} catch (Exception e) {
			e.printStackTrace();
			// Rollback is guarded by isActive because a failure inside commit may already have
			// ended the transaction, and JPA throws when rolling back an inactive one.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			return removeFilterActionResponse;
		} finally {
			if (em.isOpen()) {
				em.close();
			}
		}
		return removeFilterActionResponse;
	}

}
