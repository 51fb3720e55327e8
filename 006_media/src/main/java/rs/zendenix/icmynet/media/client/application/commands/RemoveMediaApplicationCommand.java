package rs.zendenix.icmynet.media.client.application.commands;

import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Write command that asks the server to remove one media application.
 */
public class RemoveMediaApplicationCommand extends Command<RemoveMediaApplicationResponse>
{
	private static final long serialVersionUID = 1L;
	
	/**
	 *	Application that should be removed from server
	 */
	private MediaApplication application;
	
	/**
	 * Default constructor
	 */
	public RemoveMediaApplicationCommand() 
	{
		super();
	}
	
	/**
	 * Basic constructor for client level usage
	 * @param session
	 */
	public RemoveMediaApplicationCommand(SecureSession session, MediaApplication app) 
	{
		super(session);
		
		// The client constructor marks the command as a write and logs it at WARN. The no-argument
		// constructor leaves both at the base defaults.
		setActionType(ActionType.WRITE);
		setLogLevel(LogLevel.WARN);
		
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

	/**
	 * Setter method
	 * @param application
	 */
	public void setApplication(MediaApplication application) 
	{
		this.application = application;
	}

	
}
