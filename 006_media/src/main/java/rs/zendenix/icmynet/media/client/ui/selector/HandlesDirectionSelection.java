/*
 * Callback receiving a direction, passed as a plain int.
 */
package rs.zendenix.icmynet.media.client.ui.selector;

public interface HandlesDirectionSelection {

	public void directionSelection(int direction);

}
