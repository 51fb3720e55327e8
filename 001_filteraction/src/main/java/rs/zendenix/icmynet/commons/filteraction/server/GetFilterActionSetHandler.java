/*
 * Fetches the FilterActionSet for the command's service name and returns it in a response. Each
 * call creates its own EntityManager, reads without a transaction, and closes it in finally
 * whether the lookup succeeds or throws. On an exception the stack trace is printed, and the
 * response returns with success false and no set.
 */
package rs.zendenix.icmynet.commons.filteraction.server;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.commons.filteraction.client.commands.GetFilterActionSetCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.GetFilterActionSetResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.filter.FilterActionManager;
import rs.zendenix.icmynet.manager.filter.FilterActionManagerImpl;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

/**
 * 
 * Handler responsible for getting the {@link FilterActionSet} for specified
 * service name
 * 
 */
public class GetFilterActionSetHandler implements CommandHandler<GetFilterActionSetCommand, GetFilterActionSetResponse> {

	public Class<GetFilterActionSetCommand> getCommandClass() {
		return GetFilterActionSetCommand.class;
	}

	@Override
	@SecureMethod(SecurityLevel.READ)
	public GetFilterActionSetResponse handle(GetFilterActionSetCommand command) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		GetFilterActionSetResponse getFilterActionSetResponse = new GetFilterActionSetResponse();
		// Starts as failure, so any exception path returns a failure response without changing the
		// flag again.
		getFilterActionSetResponse.setSuccess(Boolean.FALSE);
		try {
			FilterActionManager mngr = new FilterActionManagerImpl(em);
			FilterActionSet set = mngr.findByServiceName(command.getServiceName());
			// No null check is made here. Whatever findByServiceName returns is stored and success
			// is set to true, so only an exception signals failure.
			getFilterActionSetResponse.setFilterActionSet(set);
			getFilterActionSetResponse.setSuccess(Boolean.TRUE);
		} catch (Exception e) {
			e.printStackTrace();
			return getFilterActionSetResponse;
		} finally {
			if (em != null && em.isOpen()) {
				em.close();
			}
		}
		return getFilterActionSetResponse;
	}

}
