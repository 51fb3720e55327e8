/*
 * Stand-in for the alarm events module's screen, which is not part of this program.
 */
package rs.zendenix.icmynet.events.client;

import rs.zendenix.icmynet.stubs.client.StandInModule;

public class EventsModule extends StandInModule {

	public EventsModule() {
		super("alarm", "Alarm");
	}
}
