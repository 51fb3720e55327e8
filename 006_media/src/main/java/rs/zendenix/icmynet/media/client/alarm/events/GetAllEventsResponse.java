package rs.zendenix.icmynet.media.client.alarm.events;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Response to GetAllEventsCommand that splits events into main rows and sub rows and adds per-key
 * statistics. Every field starts null or zero and is filled only through its setter.
 */
public class GetAllEventsResponse extends Response {
	 
	private static final long serialVersionUID = 1L;
	private List<Event> mainRowEvents;
	private List<Event> subRowEvents;
	/**
	 * The three maps are keyed by String and each value belongs to that key: a single count, a
	 * list of integer counters, and a list of dates.
	 */
	private HashMap<String, Integer> numOfOccurrences;
	private HashMap<String, List<Integer>> levelCounters;
	private HashMap<String, List<Date>> groupDurations;
	/**
	 * Set on its own; nothing here ties it to the length of either event list, and it stays 0
	 * unless set.
	 */
	private int size;

	public GetAllEventsResponse() {
		super();
	}
	
	public int getSize() {
		return size;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public List<Event> getMainRowEvents() {
		return mainRowEvents;
	}
	
	public void setMainRowEvents(List<Event> mainRowEvents) {
		this.mainRowEvents = mainRowEvents;
	}

	public List<Event> getSubRowEvents() {
		return subRowEvents;
	}
	
	public void setSubRowEvents(List<Event> subRowEvents) {
		this.subRowEvents = subRowEvents;
	}

	public HashMap<String, Integer> getNumOfOccurrences() {
		return numOfOccurrences;
	}

	public void setNumOfOccurrences(HashMap<String, Integer> numOfOccurrences) {
		this.numOfOccurrences = numOfOccurrences;
	}

	public HashMap<String, List<Integer>> getLevelCounters() {
		return levelCounters;
	}

	public void setLevelCounters(HashMap<String, List<Integer>> levelCounters) {
		this.levelCounters = levelCounters;
	}

	public HashMap<String, List<Date>> getGroupDurations() {
		return groupDurations;
	}

	public void setGroupDurations(HashMap<String, List<Date>> groupDurations) {
		this.groupDurations = groupDurations;
	}
}
