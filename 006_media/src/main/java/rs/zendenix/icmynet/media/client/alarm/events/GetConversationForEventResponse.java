/*
 * Response that carries the media conversation found for an event together with a message string;
 * both stay null until set.
 */
package rs.zendenix.icmynet.media.client.alarm.events;

import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetConversationForEventResponse extends Response {

	private static final long serialVersionUID = 1L;
	/**
	 * Null unless a conversation has been set.
	 */
	private MediaConversation conversationForEvent;
	/**
	 * Separate from the conversation, so a response can carry a message whether or not the
	 * conversation is null.
	 */
	private String message;


	public MediaConversation getConversationForEvent() {
		return conversationForEvent;
	}

	public void setConversationForEvent(MediaConversation conversationForEvent) {
		this.conversationForEvent = conversationForEvent;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
