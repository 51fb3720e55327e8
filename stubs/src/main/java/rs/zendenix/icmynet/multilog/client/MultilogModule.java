/*
 * Stand-in for the Eventlog (multilog) module's screen, which is not part of this program.
 */
package rs.zendenix.icmynet.multilog.client;

import rs.zendenix.icmynet.stubs.client.StandInModule;

public class MultilogModule extends StandInModule {

	public MultilogModule() {
		super("eventlog", "Eventlog");
	}
}
