package rs.zendenix.icmynet.media.client.chart.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Asks the server for chart data about one conversation, identified by its id.
 */
public class GetConversationDataCommand extends Command<GetConversationDataResponse>
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Conversation that should be shown
	 */
	private Long conversationId;
	
	/**
	 * Default constructor
	 */
	public GetConversationDataCommand()
	{
		super();
	}
	
	/**
	 * Basic constructor
	 * @param session Security session
	 * @param id Conversation id
	 */
	public GetConversationDataCommand(SecureSession session, Long id)
	{
		super(session);
		
		// The id is boxed and may be null. The constructor does not check it.
		conversationId = id;
	}

	public Long getConversationId()
	{
		return conversationId;
	}

	public void setConversationId( Long conversationId )
	{
		this.conversationId = conversationId;
	}
	
}
