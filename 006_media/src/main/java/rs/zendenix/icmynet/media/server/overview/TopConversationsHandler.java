/*
 * Answers a top-conversations command with the media conversations ranked highest by one chosen
 * metric inside a timeframe, plus display names for the protocols, ports and DSCP values they use.
 * handle maps the command's order type to a MediaConversation field through orderByType. It runs
 * one JPQL query that uses that field both as a non-null filter and as the descending sort key,
 * and copies each row into the response without JPA proxies. It then gathers the distinct numbers
 * seen and resolves them through three lookup managers that share the handler's one EntityManager,
 * which is closed when handle returns.
 */
package rs.zendenix.icmynet.media.server.overview;

import java.util.HashSet;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.mapping.DscpManager;
import rs.zendenix.icmynet.manager.mapping.ProtocolManager;
import rs.zendenix.icmynet.manager.mapping.ServiceManager;
import rs.zendenix.icmynet.media.client.overview.commands.GetTopConversationsCommand;
import rs.zendenix.icmynet.media.client.overview.commands.GetTopConversationsResponse;
import rs.zendenix.icmynet.media.shared.MapCategory;
import rs.zendenix.icmynet.media.shared.MapKey;
import rs.zendenix.icmynet.model.mapping.DscpInfo;
import rs.zendenix.icmynet.model.mapping.ProtocolInfo;
import rs.zendenix.icmynet.model.mapping.ServiceInfo;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.model.media.MediaFlowType;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class TopConversationsHandler implements CommandHandler<GetTopConversationsCommand, GetTopConversationsResponse> {

	private Logger logger = Logger.getLogger(TopConversationsHandler.class);
	
	@Override
	public Class<GetTopConversationsCommand> getCommandClass() {
		return GetTopConversationsCommand.class;
	}

	@Override
	public GetTopConversationsResponse handle(GetTopConversationsCommand command) {
		GetTopConversationsResponse response = new GetTopConversationsResponse();
		// Success is set only after the query and the name lookups finish.
		response.setSuccess(false);
		
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try{
			// Fetch top conversations
			String field = orderByType(command.getOrderByType());
			// Only rows whose start or end time falls inside the window match, so a conversation
			// that starts before the window and ends after it is left out; the same bounds are
			// bound twice under different parameter names. The field is one of the fixed names
			// from orderByType, and setMaxResults caps the rows at the command's limit.
			List<MediaConversation> conversations = em.createQuery(
					"SELECT c FROM MediaConversation c WHERE c." + field + " IS NOT NULL AND " +
					"((c.startTime >= :start1 AND c.startTime <= :end1) OR " +
					"(c.endTime >= :start2 AND c.endTime <= :end2)) ORDER BY c." + field + " DESC")
					.setParameter("start1", command.getTimeframe().getStart().getTime())
					.setParameter("end1", command.getTimeframe().getEnd().getTime())
					.setParameter("start2", command.getTimeframe().getStart().getTime())
					.setParameter("end2", command.getTimeframe().getEnd().getTime())
					.setMaxResults(command.getLimit())
					.getResultList();
			
			// Add conversations without JPA proxies and collect observed protocols, ports and DSCP values
			if(conversations != null && conversations.size() > 0){
				// Sets keep each number once, so each distinct value costs one lookup:
				// conversations 5060→10000 and 10000→5060 give ports {5060, 10000} and two service
				// lookups.
				HashSet<Integer> observedProtocols = new HashSet<Integer> ();
				HashSet<Integer> observedPorts = new HashSet<Integer>();
				HashSet<Integer> observedDSCP = new HashSet<Integer>();
				
				for(MediaConversation conversation : conversations){
					// Rows enter the response before any lookup, so if a later step throws, the
					// returned response may hold these rows with success still false.
					response.addTop(JpaUtils.removeProxiesFor(conversation));
					
					// Protocol is unboxed, so a conversation without one throws and ends the
					// lookup; one without DSCP adds no DSCP name.
					observedProtocols.add(conversation.getProtocol().intValue());
					observedPorts.add(conversation.getSrcPort());
					observedPorts.add(conversation.getDstPort());
					if (conversation.getDSCP() != null)
						observedDSCP.add(conversation.getDSCP().intValue());
				}
				
				// The managers read through the handler's EntityManager, so every lookup must
				// finish before the finally block closes it.
				ProtocolManager protocols = new ProtocolManager();
				ServiceManager services = new ServiceManager();
				DscpManager dscp = new DscpManager();
				
				protocols.setEm(em);
				services.setEm(em);
				dscp.setEm(em);
				
				for(Integer key : observedProtocols){
					ProtocolInfo protocolInfo = protocols.getProtocolByNumber(key);
					// Numbers with no stored entry are left out of the map.
					if(protocolInfo != null)
						response.addToMap(new MapKey(MapCategory.PROTOCOL, key), protocolInfo.getProtocolName());
				}
				
				for(Integer key : observedPorts){
					ServiceInfo serviceInfo = services.getServiceByPort(key);
					if(serviceInfo != null)
						response.addToMap(new MapKey(MapCategory.PORT, key), serviceInfo.getServiceName());
				}
				
				for(Integer key : observedDSCP){
					DscpInfo dscpInfo = dscp.getDscpByNumber(key);
					if(dscpInfo != null)
						response.addToMap(new MapKey(MapCategory.DSCP, key), dscpInfo.getDscpName());
				}
			}
			
			response.setSuccess(true);
		
		}catch(Exception e){
			// Failures are logged and not rethrown, so the caller learns of them only through the
			// false success flag.
			logger.error(e.getMessage(), e);
		}finally{
			em.close();
		}
			
		return response;
	}
	
	/**
	 * Maps a MediaFlowType code to the MediaConversation field to rank by; each branch returns a
	 * fixed field name, and any other code is logged as a warning and falls back to startTime, so
	 * the query then lists the latest starts first.
	 */
	private String orderByType(Short type){
		if(type == MediaFlowType.CNTR_BYTES.type())
			return "maxBytes";
		else if(type == MediaFlowType.CNTR_MEDIA_BYTES.type())
			return "maxMediaBytes";
		else if(type == MediaFlowType.CNTR_MEDIA_PKTS.type())
			return "maxMediaPackets";
		else if(type == MediaFlowType.CNTR_PKTS.type())
			return "maxPackets";
		else if(type == MediaFlowType.CNTR_PKTS_DROPPED.type())
			return "packetDrops";
		else if(type == MediaFlowType.RATE_BYTES.type())
			return "maxBitRate";
		else if(type == MediaFlowType.RATE_MEDIA_BYTES.type())
			return "maxMediaBitRate";
		else if(type == MediaFlowType.RATE_MEDIA_PKTS.type())
			return "maxMediaPacketRate";
		else if(type == MediaFlowType.RATE_VAR_MEDIA_PKTS.type())
			return "maxMediaRateVariation";
		else if(type == MediaFlowType.RTP_JITTER_MIN.type())
			return "minJitter";
		else if(type == MediaFlowType.RTP_JITTER_MAX.type())
			return "maxJitter";
		else if(type == MediaFlowType.TRANS_PKTS_EXPECT.type())
			return "maxPacketExpected";
		else if(type == MediaFlowType.TRANS_PKTS_LOSS_EVENTS.type())
			return "maxLossEvents";
		else if(type == MediaFlowType.TRANS_PKTS_LOST.type())
			return "maxPacketLoss";
		else if(type == MediaFlowType.TRANS_PKTS_LOST_RATE.type())
			return "maxLossRate";
		else if(type == MediaFlowType.TRANS_RTT.type())
			return "maxRTT";
		else{
			logger.warn("Trying to order by unknown type [" + type + "] = " + MediaFlowType.class.getSimpleName() + "." + MediaFlowType.getTypeName(type));
			return "startTime";
		}
	}
}
