/*
 * Stand-in for the NMS module's settings panel, which is not part of this program.
 */
package rs.zendenix.icmynet.nms.client.settings;

import com.google.gwt.user.client.ui.Label;

public class NmsSettings extends Label {

	public NmsSettings() {
		super("The NMS settings are not part of this program.");
	}
}
