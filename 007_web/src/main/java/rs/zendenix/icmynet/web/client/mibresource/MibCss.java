/*
 * GWT client bundle that exposes mib.css as a CssResource without strict class-name checking,
 * together with a menu background image that GWT prepares for horizontal repetition.
 */
package rs.zendenix.icmynet.web.client.mibresource;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

public interface MibCss extends ClientBundle {
	public static final MibCss css = GWT.create(MibCss.class);
	@Source("mib.css")
	@CssResource.NotStrict
	CssResource mib();
	
	@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
	ImageResource menu_bcg_gradient();
}
