package rs.zendenix.icmynet.view.commons.panel;

/**
 * A widget that brings itself up to date each time it is shown (a tab selected, an editor opened).
 */
public interface RequiresActivate {

	/**
	 * Called on every showing, not once, so it must be fine to repeat.
	 */
	void activate();
}
