/*
 * Carries the reverse of a conversation together with its alarm details, a MapKey-to-text map and
 * the exporters that reported it. Unlike GetConversationDataResponse, the exporters are kept in a
 * HashMap keyed by exporter address rather than in a list.
 */
package rs.zendenix.icmynet.media.client.chart.commands;

import java.util.HashMap;
import java.util.Map;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.media.shared.MapKey;
import rs.zendenix.icmynet.media.shared.conversation.ConversationAlarmDetails;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetReverseConversationResponse extends Response
{
	private static final long serialVersionUID = 1L;
	
	private MediaConversation reverse;
	/**
	 * Declared as HashMap rather than Map, so the getter and setter expose that concrete type.
	 */
	private HashMap<IPAddress, ExporterFlow> exporters;
	private ConversationAlarmDetails alarmDetails;
	private Map<MapKey,String> map;
	
	public MediaConversation getReverse() 
	{
		return reverse;
	}
	
	public void setReverse(MediaConversation reverse) 
	{
		this.reverse = reverse;
	}
	
	public HashMap<IPAddress, ExporterFlow> getExporters() 
	{
		return exporters;
	}
	
	public void setExporters(HashMap<IPAddress, ExporterFlow> exporters) 
	{
		this.exporters = exporters;
	}
	
	public void addExporter(ExporterFlow exporter)
	{
		if ( exporters == null )
		{
			exporters = new HashMap<IPAddress, ExporterFlow>();
		}
		
		// The exporter's address is the key, so adding a second exporter with the same address
		// replaces the first; the map is created on the first add.
		exporters.put( exporter.getExporterAddress(), exporter );
	}
	
	public ConversationAlarmDetails getAlarmDetails() 
	{
		return alarmDetails;
	}
	
	public void setAlarmDetails(ConversationAlarmDetails details) 
	{
		alarmDetails = details;
	}

	/**
	 * Getter for the map containing information about exporter
	 * @return Map keyed by MapKey
	 */
	public Map<MapKey, String> getMap() 
	{
		return map;
	}

	/**
	 * Setter for the map
	 * @param map Map keyed by MapKey
	 */
	public void setMap(Map<MapKey, String> map) 
	{
		this.map = map;
	}
	
	public void addToMap(MapKey key, String value)
	{
		if ( map == null )
		{
			// The map is created on the first add; putting an existing key replaces its earlier
			// value.
			map = new HashMap<MapKey, String>();
		}
		
		map.put( key, value );
	}	
}
