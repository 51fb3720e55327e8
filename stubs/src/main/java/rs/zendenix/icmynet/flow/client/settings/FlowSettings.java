/*
 * Stand-in for the NetFlow module's settings panel, which is not part of this program.
 */
package rs.zendenix.icmynet.flow.client.settings;

import com.google.gwt.user.client.ui.Label;

public class FlowSettings extends Label {

	public FlowSettings() {
		super("The NetFlow settings are not part of this program.");
	}
}
