/*
 * Swaps two FilterActions through the manager inside one transaction and returns the
 * FilterActionSet the manager hands back. The EntityManager is created per call and closed in
 * finally. If the swap or the commit fails, the trace is printed, an active transaction is rolled
 * back, and the response returns with success false and no set.
 */
package rs.zendenix.icmynet.commons.filteraction.server;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.commons.filteraction.client.commands.SwapFilterActionCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.SwapFilterActionResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.filter.FilterActionManager;
import rs.zendenix.icmynet.manager.filter.FilterActionManagerImpl;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class SwapFilterActionHandler implements CommandHandler<SwapFilterActionCommand, SwapFilterActionResponse> {

	public Class<SwapFilterActionCommand> getCommandClass() {
		return SwapFilterActionCommand.class;
	}

	@Override
	@SecureMethod(SecurityLevel.WRITE)
	public SwapFilterActionResponse handle(SwapFilterActionCommand command) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		SwapFilterActionResponse swapFilterActionResponse = new SwapFilterActionResponse();
		swapFilterActionResponse.setSuccess(Boolean.FALSE);
		try {
			em.getTransaction().begin();
			FilterActionManager mngr = new FilterActionManagerImpl(em);
			// The response carries the set returned after the swap, not the two actions passed in.
			FilterActionSet set = mngr.swapActions(command.getFirst(), command.getSecond());
			// Committing before the response is filled means a commit failure never reports
			// success.
			em.getTransaction().commit();
			swapFilterActionResponse.setFilterActionSet(set);
			swapFilterActionResponse.setSuccess(true);
		} catch (Exception e) {
			e.printStackTrace();
			// The isActive check is needed because a failed commit may already have ended the
			// transaction, and rolling back an inactive one throws.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			return swapFilterActionResponse;
		} finally {
			if (em.isOpen()) {
				em.close();
			}
		}
		return swapFilterActionResponse;
	}

}
