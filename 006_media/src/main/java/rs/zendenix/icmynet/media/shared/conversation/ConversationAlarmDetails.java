/*
 * Serializable holder for value thresholds grouped by type and a list of alarm details, each
 * collection created lazily on its first add. The setters replace a collection outright, while
 * addThresholds and addAlarm append to it. Alarms stay in insertion order until sortAlarms
 * reorders them by ascending level.
 */
package rs.zendenix.icmynet.media.shared.conversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationAlarmDetails implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by ValueThreshold.getType(); each list keeps the order its thresholds were added.
	 */
	private Map<Short, List<ValueThreshold>> thresholds;
	private List<AlarmDetails> alarms;
	
	
	
	public Map<Short, List<ValueThreshold>> getThresholds() {
		return thresholds;
	}
	
	public void setThresholds(Map<Short, List<ValueThreshold>> thresholds) {
		this.thresholds = thresholds;
	}
	
	/**
	 * Files each threshold under its own type. Null or empty input changes nothing except
	 * creating the map.
	 */
	public void addThresholds(List<ValueThreshold> threshold) {
		if(thresholds == null) {
			thresholds = new HashMap<Short, List<ValueThreshold>>();
		}
		
		if(threshold != null && threshold.size() > 0) {
			for(ValueThreshold thr : threshold) {
				// The first threshold of a type starts a new list, so two thresholds of type 3 end
				// up together in one list.
				List<ValueThreshold> current = thresholds.get(thr.getType());
				if(current == null) {
					current = new ArrayList<ValueThreshold>();
					thresholds.put(thr.getType(), current);
				}
				current.add(thr);
			}
		}
	}
	
	public List<AlarmDetails> getAlarms() {
		return alarms;
	}
	
	public void setAlarms(List<AlarmDetails> alarms) {
		this.alarms = alarms;
	}
	
	public void addAlarm(AlarmDetails details) {
		if(alarms == null) {
			alarms = new ArrayList<AlarmDetails>();
		}
		
		alarms.add(details);
	}
	
	public void sortAlarms() {
		if(alarms != null && alarms.size() > 1) {
			Collections.sort(alarms, new Comparator<AlarmDetails>() {
				public int compare(AlarmDetails o1, AlarmDetails o2) {
					// Ascending by level, so levels 5, 1, 3 become 1, 3, 5; Collections.sort is
					// stable, so equal levels keep their insertion order.
					return new Integer(o1.getLevel()).compareTo(new Integer(o2.getLevel()));
				}
			});
		}
	}
	
	
}
