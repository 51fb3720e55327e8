package rs.zendenix.icmynet.media.client.application.commands;

import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Write command that swaps the stored positions of two applications. application1 goes to index2
 * and application2 goes to index1.
 */
public class SwapOrderMediaApplicationCommand extends Command<SwapOrderMediaApplicationResponse>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Application1 that should be saved on index2 
	 */
	private int index1;
	private MediaApplication application1;
	
	/**
	 * Application2 that should be saved on index1
	 */
	private int index2;
	private MediaApplication application2;
	
	/**
	 * Default constructor
	 */
	public SwapOrderMediaApplicationCommand() 
	{
		super();
	}

	/**
	 * Client initialization method
	 * @param session
	 * @param index1
	 * @param app1
	 * @param index2
	 * @param app2
	 */
	public SwapOrderMediaApplicationCommand(SecureSession session, int index1, MediaApplication app1, int index2, MediaApplication app2) 
	{
		super(session);
		
		// The client constructor marks the command as a write logged at WARN. The no-argument
		// constructor leaves the fields at 0 and null and has no setters.
		setActionType(ActionType.WRITE);
		setLogLevel(LogLevel.WARN);
		
		this.index1 = index1;
		this.application1 = app1;
		this.index2 = index2;
		this.application2 = app2;
	}

	/**
	 * Getter method
	 * @return
	 */
	public int getIndex1()
	{
		return index1;
	}

	/**
	 * Getter method
	 * @return
	 */
	public MediaApplication getApplication1()
	{
		return application1;
	}

	/**
	 * Getter method
	 * @return
	 */
	public int getIndex2()
	{
		return index2;
	}

	/**
	 * Getter method
	 * @return
	 */
	public MediaApplication getApplication2()
	{
		return application2;
	}

}
