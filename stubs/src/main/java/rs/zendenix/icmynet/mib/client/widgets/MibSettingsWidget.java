/*
 * Stand-in for the MIB module's settings panel, which is not part of this program.
 */
package rs.zendenix.icmynet.mib.client.widgets;

import com.google.gwt.user.client.ui.Label;

public class MibSettingsWidget extends Label {

	public MibSettingsWidget() {
		super("The MIB settings are not part of this program.");
	}
}
