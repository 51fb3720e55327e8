package rs.zendenix.icmynet.media.client.application.commands;

import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Write command that sends one media application to the server to be saved.
 */
public class SaveMediaApplicationCommand extends Command<SaveMediaApplicationResponse>
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Application that needs to be saved.
	 */
	private MediaApplication application;
	
	
	/**
	 * Default constructor
	 */
	public SaveMediaApplicationCommand() 
	{
		super();
	}
	
	/**
	 * Command construction method
	 * @param session
	 * @param app
	 */
	public SaveMediaApplicationCommand(SecureSession session, MediaApplication app)
	{
		super( session );
		
		// The client constructor flags the command as a write logged at WARN. The no-argument
		// constructor does not.
		setActionType( ActionType.WRITE );
		setLogLevel ( LogLevel.WARN );
		
		application = app;
	}
	
	/**
	 * Setter method
	 * @param app
	 */
	public void setMediaApplication ( MediaApplication app )
	{
		application = app;
	}

	/**
	 * Getter method
	 * @return
	 */
	public MediaApplication getApplication()
	{
		return application;
	}

}
