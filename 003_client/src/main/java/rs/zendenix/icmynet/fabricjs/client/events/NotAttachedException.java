/*
 * Checked exception whose fixed message requires attaching to a layer before binding events.
 */
package rs.zendenix.icmynet.fabricjs.client.events;

public class NotAttachedException extends Exception {
	public NotAttachedException() {
		super("Canvas object must be attached to layer before event binding.");
	}
}
