/*
 * Stand-in for the NMS module's screen, which is not part of this program.
 */
package rs.zendenix.icmynet.nms.client;

import rs.zendenix.icmynet.stubs.client.StandInModule;

public class NmsModule extends StandInModule {

	public NmsModule() {
		super("nms", "NMS");
	}
}
