/*
 * Stand-in for the NetFlow module's screen, which is not part of this program.
 */
package rs.zendenix.icmynet.flow.client;

import rs.zendenix.icmynet.stubs.client.StandInModule;

public class FlowModule extends StandInModule {

	public FlowModule() {
		super("netflow", "NetFlow");
	}

	/** The NetFlow screens' refresh timers: there are none here. */
	public void stopAllTimers() {
	}
}
