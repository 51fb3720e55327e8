/*
 * Builds one exporter's view of the conversation tied to an event: it loads the conversation, maps
 * its ports and protocol to names, gathers that conversation's samples whose flows came from the
 * given exporter address, and fills an ExporterFlow from them. Service and protocol names come
 * from managers sharing the request's entity manager. The response is marked successful only when
 * every step completes; a missing conversation or any exception leaves it false, and the entity
 * manager is closed on every path.
 */
package rs.zendenix.icmynet.media.server.alarm.events.handlers;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.mapping.ProtocolManager;
import rs.zendenix.icmynet.manager.mapping.ServiceManager;
import rs.zendenix.icmynet.media.client.alarm.events.GetExporterDataForEventCommand;
import rs.zendenix.icmynet.media.client.alarm.events.GetExporterDataForEventResponse;
import rs.zendenix.icmynet.media.server.Colors;
import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.media.shared.MapCategory;
import rs.zendenix.icmynet.media.shared.MapKey;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.flow.FlowSerializer;
import rs.zendenix.icmynet.model.mapping.ProtocolInfo;
import rs.zendenix.icmynet.model.mapping.ServiceInfo;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.model.media.MediaSample;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class GetExporterDataForEventHandler implements
        CommandHandler<GetExporterDataForEventCommand, GetExporterDataForEventResponse> {

    private Logger logger = Logger.getLogger(GetExporterDataForEventHandler.class);

    public Class<GetExporterDataForEventCommand> getCommandClass() {
        return GetExporterDataForEventCommand.class;
    }

    @Override
    public GetExporterDataForEventResponse handle(GetExporterDataForEventCommand command) {
        GetExporterDataForEventResponse response = new GetExporterDataForEventResponse();
        response.setSuccess(false);
        
        Event event = command.getEvent();
        IPAddress expAddr = command.getExpAddr();
        
        ExporterFlow exporter = new ExporterFlow();

        // One entity manager serves the helper query, both managers and the sample query, so it
        // must stay open until the finally block.
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        try {
	        // Get conversation for event
	        MediaConversation conversationForEvent = getConversationForEvent(em, event.getId());
	        // Returning from inside the try still runs the finally block, so the entity manager is
	        // closed and success stays false.
	        if (conversationForEvent == null) {
	        	return response;
	        }
	        
	        // Get ports & protocol
	        ProtocolManager protocols = new ProtocolManager();
	        ServiceManager services = new ServiceManager();
	        protocols.setEm(em);
	        services.setEm(em);
	
	        // Port names are added only when a service is known, keyed by the PORT category and
	        // the port number.
	        ServiceInfo service = services.getServiceByPort(conversationForEvent.getSrcPort());
	        if(service != null) {
	            response.addToMap(new MapKey(MapCategory.PORT, conversationForEvent.getSrcPort()), service.getServiceName());
	        }
	        
	        service = services.getServiceByPort(conversationForEvent.getDstPort());
	        if(service != null) {
	            response.addToMap(new MapKey(MapCategory.PORT, conversationForEvent.getDstPort()), service.getServiceName());
	        }
	        
	        // The protocol number is read as an int for both the lookup and the map key.
	        ProtocolInfo protocol = protocols.getProtocolByNumber(conversationForEvent.getProtocol().intValue());
	        if(protocol != null) {
	            response.addToMap(new MapKey(MapCategory.PROTOCOL, Integer.valueOf(conversationForEvent.getProtocol().intValue())), protocol.getProtocolName());
	        }
	        
	        // Selects samples of this conversation whose flow belongs to the requested exporter
	        // address; an empty result leaves the exporter with no samples.
	        List<MediaSample> samples = em.createQuery("SELECT s FROM MediaSample s WHERE s.conversation = :conv AND s.sample IN " +
	        		"(SELECT f FROM Flow f WHERE f.expAddr = :expAddr)", MediaSample.class)
	        		.setParameter("conv", conversationForEvent)
	        		.setParameter("expAddr", expAddr)
	        		.getResultList();
	        
	        FlowSerializer serializer = new FlowSerializer();
	        
	        // Each sample's flow goes through deserializeToMap before it is added to the exporter.
	        for (MediaSample mediaSample : samples) {
				serializer.deserializeToMap(mediaSample.getSample());
				exporter.addSample(mediaSample.getSample());
			}
	        
	        // The exporter's ports and protocol are read after all samples are added, and each
	        // gets a name only when the managers know it.
	        service = services.getServiceByPort(exporter.getSourcePort());
	        if(service != null) {
	        	exporter.setSourcePortMapping(service.getServiceName());
	        }
	        
	        service = services.getServiceByPort(exporter.getDestinationPort());
	        if(service != null) {
	            exporter.setDestinationPortMapping(service.getServiceName());
	        }
	        
	        protocol = protocols.getProtocolByNumber(exporter.getProtocol());
	        if(protocol != null) {
	        	exporter.setProtocolMapping(protocol.getProtocolName());
	        }
	        
	        exporter.setConversationId(conversationForEvent.getId());
	        // Placeholder values "none" and "unknown" are shown as "-"; a null application or NBAR
	        // would throw and be caught below.
	        exporter.setApplication(conversationForEvent.getApplication().equals("none") ? "-" : conversationForEvent.getApplication());
	        exporter.setNBAR(conversationForEvent.getNBAR().equals("unknown") ? "-" : conversationForEvent.getNBAR());
	        exporter.setHop(1);
	        // Color is looked up from the shared Colors instance by exporter address.
	        exporter.setColor(Colors.getInstance().getColorForExporter(exporter.getExporterAddress()));
	        
	        response.setExporter(exporter);
	        response.setParentConversation(conversationForEvent);
	        
	        response.setSuccess(true);
        } catch (Exception ex) {
        	logger.error(ex.getMessage(), ex);
        } finally {
        	em.close();
        }
 
        return response;
    }
    
    // ================================== HELPER METHODS ==================================
    
    private MediaConversation getConversationForEvent(EntityManager em, Long eventId) {
    	
    	// Any failure, including no match, more than one match or a query error, is turned into
    	// null, which the caller treats as no conversation.
    	try {
    		MediaConversation conversation = (MediaConversation) em.createNamedQuery("MEDIACONV.findConversationForEvent")
        		.setParameter("id_event", eventId)
        		.getSingleResult();
    		
    		return JpaUtils.removeProxiesFor(conversation);
    	} catch (Exception e) {
    		// not found or query failed
    		return null;
    	}
    }
}
