/*
 * GWT resource bundle of pivot table images (up, down, left and right arrows, a loupe, plus and
 * minus icons) and two non-strict stylesheets, shared through one static instance.
 */
package rs.zendenix.icmynet.media.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;
import com.google.gwt.resources.client.ImageResource;

public interface PivotCss extends ClientBundle {

	@Source("up_arr.png")
	public ImageResource upArrow();

	@Source("down_arr.png")
	public ImageResource downArrow();

	@Source("loupe.png")
	public ImageResource loupe();

	@Source("plus-icon-11.png")
	public ImageResource plus();

	@Source("minus-icon-11.png")
	public ImageResource minus();

	@Source("left_arr_blue.png")
	public ImageResource leftArrow();

	@Source("right_arr_blue.png")
	public ImageResource rightArrowFix();

	/**
	 * rightArrow is backed by the .gif file and rightArrowFix by the .png, so the method names do
	 * not follow the file names.
	 */
	@Source("right_arr_blue_blink.gif")
	public ImageResource rightArrow();

	@NotStrict
	@Source("PivotCss.css")
	public CssResource css();

	@NotStrict
	@Source("TestPivotCss.css")
	public CssResource testCss();

	PivotCss instance = GWT.create(PivotCss.class);
}
