/*
 * Callback that Layer.on calls with a new FabricEvent whenever the bound tag fires.
 */
package rs.zendenix.icmynet.fabricjs.client.events;

public interface FabricHandler {
	void handle(FabricEvent event);
}
