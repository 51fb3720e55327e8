/*
 * GWT resource bundle for a content selector: a non-strict stylesheet, a header background, active
 * and inactive left, center and right images, and active and inactive chart and pie icons.
 */
package rs.zendenix.icmynet.media.client.resources;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.resources.client.ImageResource.ImageOptions;
import com.google.gwt.resources.client.ImageResource.RepeatStyle;

public interface ContentSelectorClientBundle extends ClientBundle {
	/**
	 * NotStrict lets the stylesheet hold class names with no matching method, which matters
	 * because the returned CssResource declares none.
	 */
	@NotStrict
	@Source("ContentSelector.css")
	public CssResource contentSelectorCss();
	
	/**
	 * Horizontal repeat lets GWT lay this image out for tiling across the width.
	 */
	@Source("rs/zendenix/icmynet/media/client/resources/inner_header_bcg.png")
	@ImageOptions(repeatStyle=RepeatStyle.Horizontal)
	public ImageResource background();

	@Source("rs/zendenix/icmynet/media/client/resources/content_active_center.png")
	@ImageOptions(repeatStyle=RepeatStyle.Horizontal)
	public ImageResource inner_active_center();
	
	@Source("rs/zendenix/icmynet/media/client/resources/content_active_left.png")
	public ImageResource inner_active_left();
	
	@Source("rs/zendenix/icmynet/media/client/resources/content_active_right.png")
	public ImageResource inner_active_right();
	
	@ImageOptions(repeatStyle=RepeatStyle.Horizontal)
	public ImageResource inner_inactive_center();
	public ImageResource inner_inactive_left();
	public ImageResource inner_inactive_right();
	
	public ImageResource chart_active();
	public ImageResource chart_inactive();
	
	public ImageResource pie_active();
	public ImageResource pie_inactive();	
}
