package rs.zendenix.icmynet.media.client.application.commands;

import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Server reply to a save, holding the saved application and an optional error text.
 */
public class SaveMediaApplicationResponse extends Response
{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Application that was just saved.
	 */
	private MediaApplication savedApplication;
	
	/**
	 * Error string that server sends.
	 * It can be null, or empty
	 */
	private String errorMessage;

	/**
	 * Getter method
	 * @return
	 */
	public MediaApplication getSavedApplication()
	{
		return savedApplication;
	}

	/**
	 * Setter method
	 * @param savedApplication
	 */
	public void setSavedApplication(MediaApplication savedApplication)
	{
		this.savedApplication = savedApplication;
	}
	
	/**
	 * Mark that the server detected some error
	 * @return
	 */
	public boolean hasError()
	{
		return errorMessage != null 
			&& !errorMessage.isEmpty();
	}
	
	/**
	 * Get error message from server
	 * @return
	 */
	public String getError()
	{
		return errorMessage;
	}
	
	/**
	 * Setter method
	 * @param error
	 */
	public void setError( String error )
	{
		errorMessage = error;
	}
	
}
