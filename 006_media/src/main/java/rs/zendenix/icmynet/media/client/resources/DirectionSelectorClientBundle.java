/*
 * GWT resource bundle with a non-strict stylesheet for a direction selector and a background image
 * tiled horizontally.
 */
package rs.zendenix.icmynet.media.client.resources;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.resources.client.ImageResource.ImageOptions;
import com.google.gwt.resources.client.ImageResource.RepeatStyle;

public interface DirectionSelectorClientBundle extends ClientBundle {
	@NotStrict
	@Source("DirectionSelector.css")
	public CssResource directionSelectorCss();
	
	/**
	 * The image is given by its full package path, while the stylesheet above uses a bare file
	 * name.
	 */
	@Source("rs/zendenix/icmynet/media/client/resources/bcg_content_blue.png")
	@ImageOptions(repeatStyle=RepeatStyle.Horizontal)
	public ImageResource backgroundImage();
}
