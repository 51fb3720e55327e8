/*
 * Writes the six medianet settings from a set command through one SystemPropertiesManager and
 * returns them unchanged when the transaction commits. The handler carries SecurityLevel.WRITE,
 * while the matching get handler carries READ.
 */
package rs.zendenix.icmynet.media.server.properties;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.media.client.properties.MediaPropertiesSetCommand;
import rs.zendenix.icmynet.media.client.properties.MediaPropertiesSetResponse;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class MediaPropertiesSetHandler implements CommandHandler< MediaPropertiesSetCommand, MediaPropertiesSetResponse> {

	private Logger logger = Logger.getLogger(MediaPropertiesSetHandler.class);
	
	@Override
	public Class<MediaPropertiesSetCommand> getCommandClass() {
		return MediaPropertiesSetCommand.class;
	}

	@Override
	@SecureMethod(SecurityLevel.WRITE)
	public MediaPropertiesSetResponse handle(MediaPropertiesSetCommand command) {
		MediaPropertiesSetResponse response = new MediaPropertiesSetResponse();
		response.setSuccess(false);
		
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		SystemPropertiesManager manager = new SystemPropertiesManagerImpl();
		manager.setEm(em);
		try{
			// All six writes share one transaction, so either all are committed or, on any
			// failure, none; values go to storage exactly as the command carries them.
			em.getTransaction().begin();
			
			manager.setSystemProperty("medianet", "SOCKET_PORT", command.getProperties().getSocket());
			manager.setSystemProperty("medianet", "EXPORTER_INTERVAL", command.getProperties().getInterval());
			manager.setSystemProperty("medianet", "REFRESH_INTERVAL", command.getProperties().getRefresh());
			manager.setSystemProperty("medianet", "CLEANUP_INTERVAL", command.getProperties().getCleanup());
			manager.setSystemProperty("medianet", "DAYS_TO_KEEP", command.getProperties().getDays());
			manager.setSystemProperty("medianet", "GB_TO_KEEP", command.getProperties().getGigabytes());
			
			em.getTransaction().commit();
			// The response echoes the command's own properties object rather than rereading the
			// values from storage.
			response.setProperties(command.getProperties());
			response.setSuccess(true);
		}catch(Exception e){
			// A failure before commit rolls back; success stays false and the error is only
			// logged.
			if(em.getTransaction().isActive())
				em.getTransaction().rollback();
			
			logger.error("Could not set properties", e);
		}finally{
			em.close();
		}
		
		return response;
	}
}
