/*
 * Carries the data returned for one conversation: the conversation itself, a start and end date,
 * the exporters that reported it, alarm details, a MapKey-to-text map and a bidirectional flag.
 * Exporters and map entries can be set as a whole or added one by one, and each collection is
 * created on its first add. sortExporters reorders the exporter list in place by TTL, highest
 * first.
 */
package rs.zendenix.icmynet.media.client.chart.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.media.shared.MapKey;
import rs.zendenix.icmynet.media.shared.conversation.ConversationAlarmDetails;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetConversationDataResponse extends Response
{
	private static final long serialVersionUID = 1L;
	
	private MediaConversation active;
	private Date start;
	private Date end;
	private List<ExporterFlow> exporters;
	private ConversationAlarmDetails alarmDetails;
	private Map<MapKey,String> map;
	/**
	 * Starts false, so a response that never calls setBidirectional reports false.
	 */
	private boolean bidirectional = false;
	
	public MediaConversation getActive() 
	{
		return active;
	}
	
	public void setActive(MediaConversation active) 
	{
		this.active = active;
	}
	
	public Date getStart()
	{
		return start;
	}
	
	public void setStart( Date start )
	{
		this.start = start;
	}
	
	public Date getEnd()
	{
		return end;
	}
	
	public void setEnd( Date end )
	{
		this.end = end;
	}
	
	public List<ExporterFlow> getExporters() 
	{
		return exporters;
	}
	
	public void setExporters(List<ExporterFlow> exporters) 
	{
		this.exporters = exporters;
	}
	
	public void addExporter(ExporterFlow exporter)
	{
		// The list is created on the first add, so getExporters stays null until an exporter is
		// set or added; adding the same exporter twice keeps both entries.
		if ( exporters == null )
		{
			exporters = new ArrayList<ExporterFlow>();
		}
		
		exporters.add( exporter );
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
		// The map is created on the first add; putting an existing key replaces its earlier value.
		if ( map == null )
		{
			map = new HashMap<MapKey, String>();
		}
		
		map.put( key, value );
	}	
	public boolean isBidirectional() 
	{
		return bidirectional;
	}

	/**
	 * Setter for bidirectional.
	 * @param bidirectional true if bidirectional conversation, false if not
	 */
	public void setBidirectional(boolean bidirectional) 
	{
		this.bidirectional = bidirectional;
	}
	
	/**
	 * Sorts exporters by TTL, highest first. Exporters without a TTL
	 * are treated as equal to any other.
	 */
	public void sortExporters()
	{
		// A null list or a list with a single entry is left untouched.
		if ( exporters != null && exporters.size() > 1 )
		{
			Collections.sort( exporters, new Comparator<ExporterFlow>() 
			{
				@Override
				public int compare( ExporterFlow o1, ExporterFlow o2 )
				{
					if ( o1.getTTL() != null && o2.getTTL() != null )
					{
						// The arguments are compared in reverse, so for TTLs 5 and 9 the result is
						// positive and the exporter with 9 sorts first.
						return o2.getTTL().compareTo( o1.getTTL() );
					}
					else
					{
						return 0;
					}
				} 
			});
		}
	}
}
