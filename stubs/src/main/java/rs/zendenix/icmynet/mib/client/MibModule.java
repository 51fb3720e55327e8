/*
 * Stand-in for the MIB module's screen, which is not part of this program.
 */
package rs.zendenix.icmynet.mib.client;

import rs.zendenix.icmynet.stubs.client.StandInModule;

public class MibModule extends StandInModule {

	public MibModule() {
		super("mib", "MIB");
	}
}
