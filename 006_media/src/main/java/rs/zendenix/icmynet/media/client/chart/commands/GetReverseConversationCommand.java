/*
 * Requests the reverse of a given conversation by carrying that conversation object to the
 * handler; the reply is GetReverseConversationResponse.
 */
package rs.zendenix.icmynet.media.client.chart.commands;

import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class GetReverseConversationCommand extends Command<GetReverseConversationResponse>
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Conversation that should be shown
	 */
	private MediaConversation active;
	
	/**
	 * Default constructor
	 */
	public GetReverseConversationCommand()
	{
		super();
	}
	
	/**
	 * Basic constructor
	 * @param session Security session
	 * @param conv Conversation
	 */
	public GetReverseConversationCommand(SecureSession session, MediaConversation conv)
	{
		super(session);
		
		// The conversation is stored as given; the no-argument constructor leaves it null until
		// setActive is called.
		active = conv;
	}

	public MediaConversation getActive()
	{
		return active;
	}

	public void setActive(MediaConversation active)
	{
		this.active = active;
	}
}
