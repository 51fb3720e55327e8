/*
 * GWT resource bundle holding the media module's main and alarm stylesheets and a background
 * pattern tiled both ways, exposed through one shared instance.
 */
package rs.zendenix.icmynet.media.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.resources.client.ImageResource.ImageOptions;
import com.google.gwt.resources.client.ImageResource.RepeatStyle;

public interface MediaCss extends ClientBundle {
	
	@NotStrict
	@Source("media.css")
	public CssResource css();
	
	@NotStrict
	@Source("media_alarms.css")
	public CssResource alarms_css();
	
	@Source("rs/zendenix/icmynet/media/client/resources/tab_bcg_pattern.png")
	@ImageOptions(repeatStyle=RepeatStyle.Both)
	public ImageResource tab_bcg_pattern();
	
	/**
	 * Interface fields are implicitly static and final, so every caller shares this one bundle;
	 * each stylesheet still needs ensureInjected before its rules apply.
	 */
	MediaCss instance = GWT.create(MediaCss.class);
	
}
