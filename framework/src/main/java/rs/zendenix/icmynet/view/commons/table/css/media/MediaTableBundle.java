/*
 * Holds media-table.css, which Table.setTheme injects before it adds the media-table style name to
 * its grid.
 */
package rs.zendenix.icmynet.view.commons.table.css.media;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;

/**
 * The look of the settings tables (style name media-table).
 */
public interface MediaTableBundle extends ClientBundle {

	MediaTableBundle instance = GWT.create(MediaTableBundle.class);

	/**
	 * NotStrict lets the sheet's class names be used as plain strings, with no accessor methods
	 * for them.
	 */
	@NotStrict
	@Source("media-table.css")
	CssResource css();
}
