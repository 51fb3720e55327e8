/*
 * Carries a request for the list of media applications with no parameters of its own; the session
 * constructor hands the session to Command, and the reply is GetMediaApplicationResponse.
 */
package rs.zendenix.icmynet.media.client.application.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class GetMediaApplicationCommand extends Command<GetMediaApplicationResponse>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public GetMediaApplicationCommand()
	{
		super();
	}

	/**
	 * Basic constructor for client level usage
	 * @param session
	 */
	public GetMediaApplicationCommand(SecureSession session)
	{
		super(session);
	}
}
