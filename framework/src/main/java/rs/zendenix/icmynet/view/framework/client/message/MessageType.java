package rs.zendenix.icmynet.view.framework.client.message;

/**
 * Severity of a message shown to the user or mailed by the system check, lowest first.
 */
public enum MessageType {
	/**
	 * The order is the rank, so a new level goes where its severity belongs.
	 */
	INFO, WARNING, CRITICAL
}
