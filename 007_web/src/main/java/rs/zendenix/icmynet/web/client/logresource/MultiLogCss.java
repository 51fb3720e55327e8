/*
 * GWT client bundle that compiles multilog.css into a CssResource; NotStrict allows style class
 * names that have no matching accessor method.
 */
package rs.zendenix.icmynet.web.client.logresource;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface MultiLogCss extends ClientBundle {
	public static final MultiLogCss css = GWT.create(MultiLogCss.class);
	@Source("multilog.css")
	@CssResource.NotStrict
	CssResource multilog();		
}
