/*
 * Stand-in for the Eventlog (multilog) module's settings panel, which is not part of this program.
 */
package rs.zendenix.icmynet.multilog.client;

import com.google.gwt.user.client.ui.Label;

public class MultilogSettings extends Label {

	public MultilogSettings() {
		super("The Eventlog settings are not part of this program.");
	}
}
