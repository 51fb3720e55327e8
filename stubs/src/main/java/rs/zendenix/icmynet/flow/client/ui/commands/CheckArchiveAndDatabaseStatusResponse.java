/*
 * Stand-in for a command of the NetFlow module, which is not part of this program; ElreRio
 * sends it with a "netflow" session and the stand-in handler answers from NetFlowSystemCheck.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class CheckArchiveAndDatabaseStatusResponse extends Response {

	private static final long serialVersionUID = 1L;

	private HashMap<MessageType, List<String>> archiveMessages;

	private HashMap<String, List<String>> archiveDetails;

	private HashMap<MessageType, List<String>> databaseMessages;

	private HashMap<String, List<String>> databaseDetails;

	public Map<MessageType, List<String>> getArchiveMessages() {
		return archiveMessages;
	}

	public HashMap<String, List<String>> getArchiveDetails() {
		return archiveDetails;
	}

	public void setArchive(HashMap<MessageType, List<String>> messages, HashMap<String, List<String>> details) {
		archiveMessages = messages;
		archiveDetails = details;
	}

	public Map<MessageType, List<String>> getDatabaseMessages() {
		return databaseMessages;
	}

	public HashMap<String, List<String>> getDatabaseDetails() {
		return databaseDetails;
	}

	public void setDatabase(HashMap<MessageType, List<String>> messages, HashMap<String, List<String>> details) {
		databaseMessages = messages;
		databaseDetails = details;
	}
}
