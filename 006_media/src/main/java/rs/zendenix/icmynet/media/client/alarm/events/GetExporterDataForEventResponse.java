/*
 * Response to GetExporterDataForEventCommand holding the exporter flow, the conversation it
 * belongs to, and a MapKey-to-string map. The map can be set whole or built entry by entry through
 * addToMap.
 */
package rs.zendenix.icmynet.media.client.alarm.events;

import java.util.HashMap;
import java.util.Map;

import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.media.shared.MapKey;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetExporterDataForEventResponse extends Response {

	private static final long serialVersionUID = 1L;
	private ExporterFlow exporter;
	private MediaConversation parentConversation;
	/**
	 * Null until setMap or the first addToMap call.
	 */
	private Map<MapKey, String> map;
	
	public ExporterFlow getExporter() {
		return exporter;
	}
	
	public void setExporter(ExporterFlow exporter) {
		this.exporter = exporter;
	}
	
	public MediaConversation getParentConversation() {
		return parentConversation;
	}

	public void setParentConversation(MediaConversation parentConversation) {
		this.parentConversation = parentConversation;
	}

	public Map<MapKey, String> getMap() {
		return map;
	}

	public void setMap(Map<MapKey, String> map) {
		this.map = map;
	}
	
	/**
	 * The HashMap is created on first use; adding an existing key replaces its value, and lookups
	 * depend on MapKey's equals and hashCode.
	 */
	public void addToMap(MapKey key, String value) {
		if (map == null) {
			map = new HashMap<MapKey, String>();
		}
		map.put(key, value);
	}
}
