package rs.zendenix.icmynet.media.server.alarm.events.handlers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.event.EventManager;
import rs.zendenix.icmynet.manager.event.EventManagerImpl;
import rs.zendenix.icmynet.media.client.alarm.events.GetAllEventsCommand;
import rs.zendenix.icmynet.media.client.alarm.events.GetAllEventsResponse;
import rs.zendenix.icmynet.media.server.alarm.events.comparators.EventsComparator;
import rs.zendenix.icmynet.media.server.alarm.events.comparators.EventsComparatorFactory;
import rs.zendenix.icmynet.media.server.alarm.events.filters.EventDetailsFilter;
import rs.zendenix.icmynet.media.server.alarm.events.filters.EventsTableFilterFactory;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.view.commons.pivot.client.PagerRange;
import rs.zendenix.icmynet.view.commons.pivot.client.RequestFilter;
import rs.zendenix.icmynet.view.commons.pivot.client.data.DataRequest;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

/**
 * Keeps state between calls: the events, group cache and counters from the last top-level request.
 * Subdata requests read that state, so a top-level request must come first on the same instance.
 */
public class AllEventsHandler implements CommandHandler<GetAllEventsCommand, GetAllEventsResponse> {

	private Timeframe timeframe;

	private Hashtable<String, List<Event>> cache; 
	private HashMap<String, List<Integer>> levelCounters;
	private HashMap<String, Integer> hideGroupHash;
	private List<Event> events;
	private String showParameter;
	private String groupByParameter;
	
	public Class<GetAllEventsCommand> getCommandClass() {
		return GetAllEventsCommand.class;
	}

	@Override
	public synchronized GetAllEventsResponse handle(GetAllEventsCommand command) {
		GetAllEventsResponse response = new GetAllEventsResponse();
		response.setSuccess(false);
		
		List<Event> filteredList = new ArrayList<Event>();
		List<Event> pageEvents = new ArrayList<Event>();
		
		// A top-level request reloads and regroups everything. A subdata request only returns the
		// children cached by the last top-level request.
		if(!command.isSubdata()){
			if(events != null && !events.isEmpty()){
				events.clear();
			}
			timeframe = command.getTimeframe();
			showParameter = command.getShowParam();
			groupByParameter = command.getGroupByParam();
			//events filtered by given timeframe and show parameter
			events = getAllEventsForTimeframe(timeframe.getStart(), timeframe.getEnd(), showParameter);
			//sort list of events
			filteredList = filterAndSort(command.getGroupByParam(), command.getRequest());
			pageEvents = getSpecifiedRange(filteredList, command.getRequest().getRange());

		}else{	// cache subdata (children of main event)
			//get cached children of the given parent group
			List<Event> children = (ArrayList<Event>) JpaUtils.removeProxiesFor(cache.get(command.getParent()));
			response.setSubRowEvents(children);
		}
		
		// groupByParameter comes from the last top-level request. On a subdata request pageEvents
		// is empty, so the durations and counts are empty maps.
		if(groupByParameter.equalsIgnoreCase("ALARM_CONVERSATION")){
			response.setGroupDurations(getGroupDurations(pageEvents));
			response.setNumOfOccurrences(getNumberOfOccurancesPerEvent(pageEvents));
			response.setLevelCounters(levelCounters);
		}
		
		//filtered, sorted and separated range of events to send back to client
		response.setMainRowEvents(pageEvents);
		
		//returns size of all(filtered) events - without range separation
		response.setSize(events.size());
		response.setSuccess(true);

		return response;
	}
	
	/**
	 * @param start
	 * @param end
	 * @param showParameter
	 * @return List of events for given parameters
	 */
	private List<Event> getAllEventsForTimeframe(Date start, Date end,
			String showParameter) {
		EventManager mng = new EventManagerImpl();

		EntityManager em = EntityManagerProvider.empInstance.getEmf()
				.createEntityManager();
		mng.setEm(em);

		List<Event> allEvents = new ArrayList<Event>();
		try {
			// Inactive and Notification load nothing and leave the list empty.
			if (showParameter.equalsIgnoreCase("All")) {
				allEvents = JpaUtils.removeProxiesFor(mng
						.findAllEventsForPeriod(start, end));
			} else if (showParameter.equalsIgnoreCase("Active")) {
				allEvents = JpaUtils.removeProxiesFor(mng
						.findAllActiveEventsForPeriod(start, end));
			} else if (showParameter.equalsIgnoreCase("Inactive")) {
				// no events loaded for this parameter
			} else if (showParameter.equalsIgnoreCase("Notification")) {
				// no events loaded for this parameter
			}
		} finally {
			em.close();
		}
		return allEvents;
	}
	
	/**
	 * Populates Hashtable for extended representation of alarm conversation in Events view table
	 * Uses hash keys - [activator + ":" + event source description] -> represents group of child alarms 
	 * 
	 * @param allDetachedEvents
	 * @param request
	 */
	private void populateCache(List<Event> allDetachedEvents, DataRequest request) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
				
		for (Event event : allDetachedEvents) {
			//populate cache for hierarchical representation
			String key = event.getActivatorDescription() + ":" + event.getSourceDescription();
			if(cache.get(key) == null){
				List<Event> children = new ArrayList<Event>(); 
				children.add(event);
				cache.put(key, children);
			}else{
				List<Event> children =  cache.get(key);
				cache.remove(key);
				children.add(event);
				cache.put(key, children);
			}
			
			Enumeration<String> cacheKeys = cache.keys();
			// Every group gets eight counters for levels 0 to 7, counted from its events and rebuilt
			// for every key after each event.
			hideGroupHash = new HashMap<String, Integer>();
			
			while(cacheKeys.hasMoreElements()){
				String _key = cacheKeys.nextElement();
				
				int counter_0 = 0; 
				int counter_1 = 0;
				int counter_2 = 0;
				int counter_3 = 0;
				int counter_4 = 0;
				int counter_5 = 0;
				int counter_6 = 0;
				int counter_7 = 0;
				
				List<Integer> levelCountersPerGroup = new ArrayList<Integer>();
				
				levelCountersPerGroup.add(counter_0);
				levelCountersPerGroup.add(1, counter_1);
				levelCountersPerGroup.add(2, counter_2);
				levelCountersPerGroup.add(3, counter_3);
				levelCountersPerGroup.add(4, counter_4);
				levelCountersPerGroup.add(5, counter_5);
				levelCountersPerGroup.add(6, counter_6);
				levelCountersPerGroup.add(7, counter_7);
				for (Event child : cache.get(_key)) {
					levelCountersPerGroup.set(child.getLevel(), levelCountersPerGroup.get(child.getLevel()) + 1);
				}
				
				levelCounters.put(_key, JpaUtils.removeProxiesFor(levelCountersPerGroup));
			}
		}
		em.close();
	}
	
	/**
	 * @param groupByParameter
	 * @param request
	 * @return sorted List<Event> based on SortBy parameter
	 */
	private List<Event> filterAndSort(String groupByParameter, DataRequest request) {
		List<Event> filteredList = new ArrayList<Event>();
		// This aliases events and does not copy it, so the clear below also empties events. The
		// grouped events survive in the cache lists.
		filteredList = events;
		// the table's filter boxes: an event stays when every filter accepts it
		for (RequestFilter filter : request.getFilterBy()) {
			EventDetailsFilter eventFilter = EventsTableFilterFactory.makeFilter(filter.getType().name(), filter.getValue().trim(), filter.getColumnName());
			for (Iterator<Event> i = filteredList.iterator(); eventFilter != null && i.hasNext();) {
				if (!eventFilter.accept(i.next())) {
					i.remove();
				}
			}
		}
		
		if (groupByParameter.equalsIgnoreCase("ALARM_CONVERSATION")) {
					
			if(cache != null){
				cache.clear();
			}else{
				cache = new Hashtable<String, List<Event>>();
			}
			if(levelCounters != null){
				levelCounters.clear();
			}else{
				levelCounters = new HashMap<String, List<Integer>>();
			}
			
			populateCache(filteredList, request);
			filteredList.clear();
			
			// Hashtable key order is unspecified, so the starters are in no set order until
			// sorted.
			Enumeration<String> cacheKeys = cache.keys();
			while(cacheKeys.hasMoreElements()){
				//take first alarm from each group as alarm conversation starter
				filteredList.add(cache.get(cacheKeys.nextElement()).get(0));
			}
		}

		if (request.getSortBy() != null) {
			EventsComparator comparator = EventsComparatorFactory.makeComparator(
					request.getSortBy(), request.getSortDir());
			Collections.sort(filteredList, comparator);
		} else if (groupByParameter.equalsIgnoreCase("ALARM_CONVERSATION")) {
			// With no sort column, grouped rows are sorted by level with direction 1.
			EventsComparator comp = EventsComparatorFactory.makeComparator("level", 1);
			Collections.sort(filteredList, comp);
		}

		return filteredList;	// returns sorted event list
	}
	
	/**
	 * @param filteredList
	 * @param range
	 * @return specified range of event list
	 */
	private List<Event> getSpecifiedRange(List<Event> filteredList,
			PagerRange range) {
		// pageNo is zero-based. Page 2 of size 25 covers indexes 50 to 74, with end clamped to the
		// last index. A start past the end gives an empty page.
		int start = range.getPageNo() * range.getPageSize();
		int end = start + range.getPageSize() - 1;

		List<Event> page = new ArrayList<Event>();
		if(start < filteredList.size()){
			if (end > filteredList.size() - 1) {
				end = filteredList.size() - 1;
			}
			for (int i = start; i <= end; i++) {
				page.add(filteredList.get(i));
			}
		}
		return page;
	}

	/**
	 * @param pageEvents
	 * @return number of occurrences for every event alarm in table showed under main(grouping) event
	 */
	private HashMap<String, Integer> getNumberOfOccurancesPerEvent(List<Event> pageEvents) {
		
		HashMap<String, Integer> numOfOccurrences = new HashMap<String, Integer>();
		for(Event event : pageEvents){
			// Every page event's key must be in the cache, which holds only in grouped mode.
			numOfOccurrences.put(event.getActivatorDescription() + ":" + event.getSourceDescription(), 
					cache.get(event.getActivatorDescription() + ":" + event.getSourceDescription()).size());
		}
		
		return numOfOccurrences;
	}
	
	/**
	 * @param pageEvents
	 * @return group duration for every event alarm in table showed under main(grouping) event
	 */
	private HashMap<String, List<Date>> getGroupDurations(List<Event> pageEvents){
		// Each group gets a flat list of alternating start and end times, one pair per child: [s1,
		// e1, s2, e2, ...].
		HashMap<String, List<Date>> groupDurations= new HashMap<String, List<Date>>();
		for(Event event : pageEvents){
			String key = event.getActivatorDescription() + ":" + event.getSourceDescription();
			List<Event> temp = cache.get(key);
			
			for(Event childEvent : temp){
				if(groupDurations.get(key) == null){
					List<Date> children = new ArrayList<Date>(); 
					children.add(childEvent.getStartTime());
					children.add(childEvent.getEndTime());
					groupDurations.put(key, children);
				}else{
					List<Date> children =  groupDurations.get(key);
					groupDurations.remove(key);
					children.add(childEvent.getStartTime());
					children.add(childEvent.getEndTime());
					groupDurations.put(key, children);
				}
			}
		}
		return groupDurations;
	}

	public Hashtable<String, List<Event>> getCache() {
		return cache;
	}
}
