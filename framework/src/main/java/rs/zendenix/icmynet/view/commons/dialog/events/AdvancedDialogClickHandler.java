package rs.zendenix.icmynet.view.commons.dialog.events;

/**
 * Called when a button of an {@link rs.zendenix.icmynet.view.commons.dialog.AdvancedInfoDialog}
 * is clicked, after the dialog closed.
 */
public interface AdvancedDialogClickHandler {

	/**
	 * Takes no event; a handler serves only the one button it was added for.
	 */
	void onClick();
}
