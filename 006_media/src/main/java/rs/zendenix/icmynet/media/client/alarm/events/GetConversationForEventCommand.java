/*
 * A serializable request that carries one alarm Event and is answered with a
 * GetConversationForEventResponse. The no-argument constructor lets serialization rebuild the
 * command; callers use the constructor that takes a session.
 */
package rs.zendenix.icmynet.media.client.alarm.events;

import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Requests the conversation that raised an alarm event.
 */
public class GetConversationForEventCommand extends Command<GetConversationForEventResponse> {

	private static final long serialVersionUID = 1L;
	private Event event;

	public GetConversationForEventCommand() {
		super();
	}

	public GetConversationForEventCommand(SecureSession session, Event event) {
		super(session);
		this.event = event;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}
}
