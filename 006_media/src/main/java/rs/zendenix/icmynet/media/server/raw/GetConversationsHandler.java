/*
 * Serves one page of the media conversations in a timeframe, filtered and sorted, together with
 * names for the protocol, port and DSCP numbers on that page. handle builds a ConversationFilter
 * for each non-blank request filter, loads the per-instance cache for the timeframe when needed,
 * keeps the cached conversations that every filter accepts, sorts them, cuts out the requested
 * page and looks up names through the mapping managers. The cache and its timeframe are kept
 * between calls and are read or replaced only inside synchronized(this). Any exception is logged
 * and leaves success false.
 */
package rs.zendenix.icmynet.media.server.raw;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.mapping.DscpManager;
import rs.zendenix.icmynet.manager.mapping.ProtocolManager;
import rs.zendenix.icmynet.manager.mapping.ServiceManager;
import rs.zendenix.icmynet.media.client.raw.commands.GetConversationsCommand;
import rs.zendenix.icmynet.media.client.raw.commands.GetConversationsResponse;
import rs.zendenix.icmynet.media.server.raw.comparator.ConversationComparator;
import rs.zendenix.icmynet.media.server.raw.comparator.ConversationComparatorFactory;
import rs.zendenix.icmynet.media.server.raw.filter.ConversationFilter;
import rs.zendenix.icmynet.media.server.raw.filter.ConversationFilterFactory;
import rs.zendenix.icmynet.media.shared.MapCategory;
import rs.zendenix.icmynet.media.shared.MapKey;
import rs.zendenix.icmynet.model.mapping.DscpInfo;
import rs.zendenix.icmynet.model.mapping.ProtocolInfo;
import rs.zendenix.icmynet.model.mapping.ServiceInfo;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.view.commons.pivot.client.PagerRange;
import rs.zendenix.icmynet.view.commons.pivot.client.RequestFilter;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class GetConversationsHandler implements
		CommandHandler<GetConversationsCommand, GetConversationsResponse> {
	
	private static Logger logger = Logger.getLogger(GetConversationsHandler.class);

	public Class<GetConversationsCommand> getCommandClass() {
		return GetConversationsCommand.class;
	}

	@Override
	public GetConversationsResponse handle(GetConversationsCommand command) {
		
		GetConversationsResponse response = new GetConversationsResponse();
		// Only the last step of the try sets success true, so any exception leaves the response
		// failed.
		response.setSuccess(false);
		EntityManager em = null;
		try {
			
			// filters
			ArrayList<ConversationFilter> filters = null;
			// filters stays null when the request has none, and the cache loop below then accepts
			// every conversation.
			if (command.getRequest().getFilterBy() != null
					&& command.getRequest().getFilterBy().size() > 0) {
				
				filters = new ArrayList<ConversationFilter>();
				for (RequestFilter filter : command.getRequest().getFilterBy()) {
					String value = filter.getValue();
					// A null value throws here and ends the whole request in the catch with
					// success false.
					value = value.trim();
					if (!value.equals("")) {
						ConversationFilter cFilter = ConversationFilterFactory
								.makeFilter(filter.getType().name(), value,
										filter.getColumnName());
						// makeFilter returns null for an unknown type name; a filter that reported
						// an error is still added.
						if (cFilter != null)
							filters.add(cFilter);
						// Read right after each makeFilter, so each error is added once, for the
						// filter that caused it.
						String error = ConversationFilterFactory.resetError();
						if (error != null)
							response.addFilterError(error);
					}
				}
			}
			
			ArrayList<MediaConversation> list = new ArrayList<MediaConversation>();
			// populateCache replaces the cache, so the refresh and the iteration share one lock;
			// sorting and paging work on the copied references outside it.
			synchronized (this) {
			// This compares references, so a different Timeframe object reloads from the database
			// even when it covers the same window.
			if ((current == null) || (current != command.getTimeframe())) {
				populateCache(command.getTimeframe());
			}
			
			if(cache != null){
				for (MediaConversation conv : cache) {
					boolean acceptable = true;
					if (filters != null) {
						for (ConversationFilter filter : filters) {
							if (!filter.accept(conv)) {
								acceptable = false;
								break;
							}
						}
					}
					if (acceptable)
						list.add(conv);
				}
			}
			}
				
			
			// sort
			if (command.getRequest().getSortBy() != null) {
				ConversationComparator comparator = ConversationComparatorFactory
						.makeComparator(command.getRequest().getSortBy(),
								command.getRequest().getSortDir());
				if (comparator != null)
					Collections.sort(list, comparator);
			}

			PagerRange range = command.getRequest().getRange();
			// Pages are zero-based: pageNo 2 with pageSize 25 gives start 50 and end 74; with 60
			// matches, end is clamped to 59 and the page holds 10 items, and with 50 or fewer
			// matches the page is empty.
			int start = range.getPageNo() * range.getPageSize();
			int end = start + range.getPageSize() - 1;

			ArrayList<MediaConversation> page = new ArrayList<MediaConversation>();
			
			// These sets hold the distinct numbers from the returned page only, so the lookups
			// cover just those conversations.
			HashSet<Integer> observedProtocols = new HashSet<Integer>();
			HashSet<Integer> observedPorts = new HashSet<Integer>();
			HashSet<Integer> observedDSCP = new HashSet<Integer>();
			
			if (start < list.size()) {
				if (end > list.size() - 1)
					end = list.size() - 1;
				for (int i = start; i <= end; i++) {
					MediaConversation conversation = list.get(i);
					
					observedProtocols.add(conversation.getProtocol().intValue());
					observedPorts.add(conversation.getSrcPort());
					// Source and destination ports share one set and the PORT category.
					observedPorts.add(conversation.getDstPort());
					if (conversation.getDSCP() != null)
						observedDSCP.add(conversation.getDSCP().intValue());
					
					page.add(JpaUtils.removeProxiesFor(conversation));
				}
			}
			
			em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			
			ProtocolManager protocols = new ProtocolManager();
			ServiceManager services = new ServiceManager();
			DscpManager dscp = new DscpManager();
			
			protocols.setEm(em);
			services.setEm(em);
			dscp.setEm(em);
			
			Iterator<Integer> it = observedProtocols.iterator();
			while(it.hasNext()){
				Integer key = it.next();
				ProtocolInfo protocolInfo = protocols.getProtocolByNumber(key);
				// A number with no mapping gets no map entry; the same holds in the two loops
				// below.
				if(protocolInfo != null){
					response.addToMap(new MapKey(MapCategory.PROTOCOL, key), 
									protocolInfo.getProtocolName());
				}
			}
			
			it = observedPorts.iterator();
			while(it.hasNext()){
				Integer key = it.next();
				ServiceInfo serviceInfo = services.getServiceByPort(key);
				if(serviceInfo != null){
					response.addToMap(new MapKey(MapCategory.PORT, key), 
									serviceInfo.getServiceName());
				}
			}
			
			it = observedDSCP.iterator();
			while(it.hasNext()){
				Integer key = it.next();
				DscpInfo dscpInfo = dscp.getDscpByNumber(key);
				if(dscpInfo != null){
					response.addToMap(new MapKey(MapCategory.DSCP, key), 
									dscpInfo.getDscpName());
				}
			}
			

			// This is the filtered count before paging, so it can exceed the page size.
			response.setTotalLength(list.size());
			response.setConversations(page);
			response.setSuccess(true);
		} 
		catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		finally{
			if (em != null)
				em.close();
		}
		// On failure the response still carries any filter errors added before the exception.
		return response;
	}

	/**
	 * Timeframe the cache was last loaded for; null until the first request.
	 */
	private Timeframe current;
	private ArrayList<MediaConversation> cache;

	/**
	 * Loads the conversations that start or end within the timeframe, with both bounds inclusive;
	 * one that begins before the window and ends after it matches neither clause. current is set
	 * before the query, so if the query throws, the cache stays empty until a different Timeframe
	 * arrives.
	 */
	private void populateCache(Timeframe timeframe) {
		if (cache != null)
			cache.clear();
		cache = new ArrayList<MediaConversation>();
		current = timeframe;
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		List<MediaConversation> conversations = em.createQuery(
				"SELECT c FROM MediaConversation c "
				+ "WHERE (c.startTime >= :start1 AND c.startTime <= :end1) "
				+ "OR (c.endTime >= :start2 AND c.endTime <= :end2)")
				.setParameter("start1", timeframe.getStart().getTime())
				.setParameter("end1", timeframe.getEnd().getTime())
				.setParameter("start2", timeframe.getStart().getTime())
				.setParameter("end2", timeframe.getEnd().getTime())
				.getResultList();
		if (conversations != null && conversations.size() > 0) {
			for (MediaConversation conversation : conversations)
				cache.add(JpaUtils.removeProxiesFor(conversation));
		}
		em.close();
	}

	
	
}
