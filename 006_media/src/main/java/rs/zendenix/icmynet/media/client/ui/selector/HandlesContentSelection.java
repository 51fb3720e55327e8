/*
 * Callback that ContentSelector invokes with the Content whose button was selected.
 */
package rs.zendenix.icmynet.media.client.ui.selector;

import rs.zendenix.icmynet.media.shared.Content;

public interface HandlesContentSelection {

	public void contentSelection(Content content);

}
