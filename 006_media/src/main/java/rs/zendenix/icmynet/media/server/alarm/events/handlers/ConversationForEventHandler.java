/*
 * Looks up the media conversation linked to the command's event with a named query and returns it
 * with proxies removed. A missing conversation still counts as success, with a message set; only
 * failures outside that lookup leave success false, and the entity manager is closed in every
 * case.
 */
package rs.zendenix.icmynet.media.server.alarm.events.handlers;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.media.client.alarm.events.GetConversationForEventCommand;
import rs.zendenix.icmynet.media.client.alarm.events.GetConversationForEventResponse;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class ConversationForEventHandler implements
        CommandHandler<GetConversationForEventCommand, GetConversationForEventResponse> {

    private Logger logger = Logger.getLogger(ConversationForEventHandler.class);

    public Class<GetConversationForEventCommand> getCommandClass() {
        return GetConversationForEventCommand.class;
    }

    @Override
    public GetConversationForEventResponse handle(GetConversationForEventCommand command) {
        GetConversationForEventResponse response = new GetConversationForEventResponse();
        response.setSuccess(false);

        Event event = command.getEvent();

        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        try {
        	MediaConversation conversation = null;
        	try {
        		// getSingleResult throws when no row or more than one row matches; a null event
        		// fails here too, and all of these land in the catch below.
        		conversation = (MediaConversation)em.createNamedQuery("MEDIACONV.findConversationForEvent")
        				.setParameter("id_event", event.getId())
        				.getSingleResult();
        	} catch (Exception e) {
        		response.setMessage("Conversation does not exist for this event!");
        	}
        	
        	// Reached with conversation still null when the lookup failed.
        	response.setConversationForEvent(JpaUtils.removeProxiesFor(conversation));
            response.setSuccess(true);
        } catch (Exception ex) {
        	logger.error(ex.getMessage(), ex);
        } finally {
        	// Closes the per-request entity manager even after an error.
        	em.close();
        }
 
        return response;
    }

}
