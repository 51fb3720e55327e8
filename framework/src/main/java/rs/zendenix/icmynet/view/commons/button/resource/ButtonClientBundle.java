/*
 * Declares, for GWT.create (as ImageButton's BUNDLE uses it), the buttons' style sheet and their
 * images. Most images come in pairs of a normal and a disabled variant, which suit ImageButton's
 * two-image constructor and setter.
 */
package rs.zendenix.icmynet.view.commons.button.resource;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;
import com.google.gwt.resources.client.ImageResource;

/**
 * The images of the tool buttons (each with the one shown while disabled) and the buttons' style.
 */
public interface ButtonClientBundle extends ClientBundle {

	@NotStrict
	@Source("buttons.css")
	CssResource css();

	@Source("new_button.png")
	ImageResource newButton();

	@Source("new_disabled.png")
	ImageResource newDisabled();

	@Source("ok.png")
	ImageResource ok();

	@Source("ok_disabled.png")
	ImageResource okDisabled();

	@Source("cancel.png")
	ImageResource cancel();

	@Source("cancel_disabled.png")
	ImageResource cancelDisabled();

	/**
	 * active and inactive have no disabled variants. With ImageButton's one-image setter, the same
	 * image is shown while the button is disabled.
	 */
	@Source("active.png")
	ImageResource active();

	@Source("inactive.png")
	ImageResource inactive();

	@Source("edit.png")
	ImageResource edit();

	@Source("edit_disabled.png")
	ImageResource editDisabled();

	@Source("delete.png")
	ImageResource delete();

	@Source("delete_disabled.png")
	ImageResource deleteDisabled();

	@Source("move_up.png")
	ImageResource moveUp();

	@Source("move_up_disabled.png")
	ImageResource moveUpDisabled();

	@Source("move_down.png")
	ImageResource moveDown();

	@Source("move_down_disabled.png")
	ImageResource moveDownDisabled();

	@Source("refresh.png")
	ImageResource refresh();

	@Source("refresh_disabled.png")
	ImageResource refreshDisabled();

	@Source("pause.png")
	ImageResource pause();

	@Source("pause_disabled.png")
	ImageResource pauseDisabled();

	@Source("play.png")
	ImageResource play();

	@Source("play_disabled.png")
	ImageResource playDisabled();
}
