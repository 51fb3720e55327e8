/*
 * Looks up one FilterAction by the command's id and wraps it in a response. Each call opens its
 * own EntityManager, reads without a transaction, and closes it in the finally block. Any
 * exception is printed, and the response comes back with success still false and no action set.
 */
package rs.zendenix.icmynet.commons.filteraction.server;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.commons.filteraction.client.commands.GetFilterActionCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.GetFilterActionResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.filter.FilterActionManager;
import rs.zendenix.icmynet.manager.filter.FilterActionManagerImpl;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

/**
 * 
 * Handler responsible for getting a single {@link FilterAction} by its id
 * 
 */
public class GetFilterActionHandler implements CommandHandler<GetFilterActionCommand, GetFilterActionResponse> {

	public Class<GetFilterActionCommand> getCommandClass() {
		return GetFilterActionCommand.class;
	}

	@Override
	@SecureMethod(SecurityLevel.READ)
	public GetFilterActionResponse handle(GetFilterActionCommand command) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		GetFilterActionResponse getFilterActionResponse = new GetFilterActionResponse();
		// Preset to false so the return from the catch reports failure. Only a completed lookup
		// sets it to true.
		getFilterActionResponse.setSuccess(Boolean.FALSE);
		try {
			FilterActionManager mngr = new FilterActionManagerImpl(em);
			FilterAction action = mngr.findById(command.getId());
			// Whatever findById returns, even null, is stored with success true. Only a thrown
			// exception marks failure.
			getFilterActionResponse.setFilterAction(action);
			getFilterActionResponse.setSuccess(Boolean.TRUE);
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still runs after this return, so the EntityManager is closed on
			// both paths.
			return getFilterActionResponse;
		} finally {
			if (em != null && em.isOpen()) {
				em.close();
			}
		}
		return getFilterActionResponse;
	}

}
