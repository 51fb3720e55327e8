/*
 * Returns the media module's stored settings, writing a default for each one that is missing,
 * together with the stored data size and the conversation count. All six properties are read, and
 * any defaults written, in one transaction on one EntityManager, so a failure rolls back every
 * default written in that call. Size and count are gathered after the commit by separate helpers
 * that report their own failures as null without clearing success.
 */
package rs.zendenix.icmynet.media.server.properties;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.PostgreSQLUtils;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.media.client.properties.MediaPropertiesGetCommand;
import rs.zendenix.icmynet.media.client.properties.MediaPropertiesGetResponse;
import rs.zendenix.icmynet.media.shared.MediaProperties;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class MediaPropertiesGetHandler implements CommandHandler< MediaPropertiesGetCommand, MediaPropertiesGetResponse> {

	private Logger logger = Logger.getLogger(MediaPropertiesGetHandler.class);
	
	@Override
	public Class<MediaPropertiesGetCommand> getCommandClass() {
		return MediaPropertiesGetCommand.class;
	}

	@Override
	@SecureMethod(SecurityLevel.READ)
	public MediaPropertiesGetResponse handle(MediaPropertiesGetCommand command) {
		MediaPropertiesGetResponse response = new MediaPropertiesGetResponse();
		response.setSuccess(false);
		
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		SystemPropertiesManager manager = new SystemPropertiesManagerImpl();
		manager.setEm(em);
		try{
			em.getTransaction().begin();

			MediaProperties properties = new MediaProperties();
			
			// A missing property gets its default stored as well as returned, so the next read
			// finds it; the same pattern repeats for each key, e.g. an absent EXPORTER_INTERVAL
			// comes back as 60 and is saved as 60.
			Integer property = manager.getIntegerProperty("medianet", "SOCKET_PORT");
			if(property == null){
				property = 2055;
				manager.setSystemProperty("medianet", "SOCKET_PORT", property);
			}
			properties.setSocket(property);
			
			property = manager.getIntegerProperty("medianet", "EXPORTER_INTERVAL");
			if(property == null){
				property = 60;
				manager.setSystemProperty("medianet", "EXPORTER_INTERVAL", property);
			}
			properties.setInterval(property);
			
			property = manager.getIntegerProperty("medianet", "REFRESH_INTERVAL");
			if(property == null){
				property = 3;
				manager.setSystemProperty("medianet", "REFRESH_INTERVAL", property);
			}
			properties.setRefresh(property);
			
			property = manager.getIntegerProperty("medianet", "CLEANUP_INTERVAL");
			if(property == null){
				property = 30;
				manager.setSystemProperty("medianet", "CLEANUP_INTERVAL", property);
			}
			properties.setCleanup(property);
			
			property = manager.getIntegerProperty("medianet", "DAYS_TO_KEEP");
			if(property == null){
				property = 30;
				manager.setSystemProperty("medianet", "DAYS_TO_KEEP", property);
			}
			properties.setDays(property);
			
			// GB_TO_KEEP is read as a Double, unlike the integer keys above, with 8.0 as its
			// default.
			Double gb = manager.getDoubleProperty("medianet", "GB_TO_KEEP");
			if(gb == null){
				gb = 8.0;
				manager.setSystemProperty("medianet", "GB_TO_KEEP", gb);
			}
			
			em.getTransaction().commit();
			
			properties.setGigabytes(gb);
			
			response.setProperties(properties);
			
			response.setSize(getSize());
			response.setCount(getCount());
			
			response.setSuccess(true);
		}catch(Exception e){
			// Rolls back only if the failure came before commit; defaults written so far in this
			// call are discarded.
			if(em.getTransaction().isActive())
				em.getTransaction().rollback();
			
			logger.error("Could not get properties", e);
		}finally{
			em.close();
		}
		
		return response;
	}
	
	/**
	 * Adds the sizes of the five flow tables as PostgreSQLUtils reports them; if any one lookup
	 * fails, the whole sum is dropped and null is returned.
	 */
	private Double getSize(){
		try{
			long total = 0;
			
			total += PostgreSQLUtils.getTableSize("flow.flow");
			total += PostgreSQLUtils.getTableSize("flow.media_sample");
			total += PostgreSQLUtils.getTableSize("flow.media_event");
			total += PostgreSQLUtils.getTableSize("flow.media_alarm_stats");
			total += PostgreSQLUtils.getTableSize("flow.media_conversation");
			
			return new Double(total);
		}catch(Exception e){
			logger.error("Could not get media data size", e);
			return null;
		}
	}
	
	/**
	 * Counts every MediaConversation row on its own EntityManager, apart from the handler's
	 * transaction; a null result becomes 0, while a failure is logged and yields null.
	 */
	private Long getCount(){
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try{
			Long count = em.createQuery("SELECT COUNT(c) FROM MediaConversation c", Long.class).getSingleResult();
			if(count == null)
				return new Long(0);
			else
				return count;
		}catch(Exception e){
			logger.error("Could not count Media conversations", e);
			return null;
		}finally{
			em.close();
		}
	}
}
