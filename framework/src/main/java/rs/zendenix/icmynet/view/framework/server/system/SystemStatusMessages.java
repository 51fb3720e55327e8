/*
 * Gathers a system check's messages by type, with optional details per message text; the getters
 * hand out the maps themselves, not copies.
 */
package rs.zendenix.icmynet.view.framework.server.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.view.framework.client.message.MessageType;

/**
 * Messages of a system check by type, with details keyed by message text.
 */
public class SystemStatusMessages {

	private final HashMap<MessageType, List<String>> messages = new HashMap<MessageType, List<String>>();

	private final HashMap<String, List<String>> details = new HashMap<String, List<String>>();

	public Map<MessageType, List<String>> getMessages() {
		return messages;
	}

	public HashMap<String, List<String>> getDetails() {
		return details;
	}

	public void add(MessageType type, String message, List<String> messageDetails) {
		// Makes a type's list on its first message; a repeated text stays as a separate entry.
		messages.computeIfAbsent(type, t -> new ArrayList<String>()).add(message);
		if (messageDetails != null) {
			// Details are keyed by text alone, so a repeated text of any type replaces the earlier
			// details.
			details.put(message, messageDetails);
		}
	}
}
