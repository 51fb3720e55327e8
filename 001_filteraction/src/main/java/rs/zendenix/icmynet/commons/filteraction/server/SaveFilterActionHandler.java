/*
 * Saves a FilterAction into the given FilterActionSet within a transaction and reports whether it
 * was an insert or an update. It records the insertion flag from the incoming id, calls the
 * manager's save, commits, then fills the response with the saved action. A ReadableException has
 * its message copied into the response error; any other exception is only printed. Both failure
 * paths roll back an active transaction and leave success false, and the EntityManager is closed
 * in finally.
 */
package rs.zendenix.icmynet.commons.filteraction.server;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.commons.filteraction.client.commands.SaveFilterActionCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.SaveFilterActionResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.errors.ReadableException;
import rs.zendenix.icmynet.manager.filter.FilterActionManager;
import rs.zendenix.icmynet.manager.filter.FilterActionManagerImpl;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class SaveFilterActionHandler implements CommandHandler<SaveFilterActionCommand, SaveFilterActionResponse> {

	public Class<SaveFilterActionCommand> getCommandClass() {
		return SaveFilterActionCommand.class;
	}
	
	@Override
	@SecureMethod(SecurityLevel.WRITE)
	public SaveFilterActionResponse handle(SaveFilterActionCommand command) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		SaveFilterActionResponse saveFilterActionResponse = new SaveFilterActionResponse();
		saveFilterActionResponse.setSuccess(Boolean.FALSE);
		try {
			em.getTransaction().begin();
			FilterActionManager mngr = new FilterActionManagerImpl(em);
			// an id of 0 marks an action that has not been persisted yet
			boolean insertion = (command.getFilterAction().getId()==0);
			// Insertion was read from the id before save runs, so it reflects the request even if
			// save changes the object. For example, id 0 gives true and id 12 gives false.
			FilterAction result = mngr.save(command.getFilterActionSet(), command.getFilterAction());
			em.getTransaction().commit();
			// These fields are set only after a successful commit, so a failed commit leaves
			// insertion and the action unset.
			saveFilterActionResponse.setInsertion(insertion);
			saveFilterActionResponse.setFilterAction(result);
			saveFilterActionResponse.setSuccess(Boolean.TRUE);
		} catch (ReadableException e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			saveFilterActionResponse.setError(e.getMessage());
			return saveFilterActionResponse;
		} catch (Exception e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			e.printStackTrace();
			return saveFilterActionResponse;
		} finally {
			if (em.isOpen()) {
				em.close();
			}
		}
		return saveFilterActionResponse;
	}

}
