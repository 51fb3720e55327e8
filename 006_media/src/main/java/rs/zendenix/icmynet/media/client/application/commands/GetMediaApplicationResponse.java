/*
 * Holds the media applications returned for a GetMediaApplicationCommand, either set as a whole
 * list or built up one entry at a time.
 */
package rs.zendenix.icmynet.media.client.application.commands;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetMediaApplicationResponse extends Response
{
	private static final long serialVersionUID = 1L;

	/**
	 * List of all existing applications
	 */
	private List<MediaApplication> applications;
	
	/**
	 * Getter method
	 * @return
	 */
	public List<MediaApplication> getApplications()
	{
		return applications;
	}
	
	/**
	 * Setter method
	 * @param list
	 */
	
	public void setApplications( List<MediaApplication> list )
	{
		applications = list;
	}
	
	
	public void addApplication ( MediaApplication app )
	{
		// The list is created on the first add, so getApplications returns null until something is
		// set or added.
		if ( applications == null )
		{
			applications = new ArrayList<MediaApplication>();
		}
		
		applications.add( app );
	}

	
}
