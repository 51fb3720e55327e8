package rs.zendenix.icmynet.view.commons.pivot.client.css;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;

/**
 * The look of pivot tables (style name default-pivot) and their page browser.
 */
public interface DefaultPivotTableBundle extends ClientBundle {

	DefaultPivotTableBundle INSTANCE = GWT.create(DefaultPivotTableBundle.class);

	/**
	 * NotStrict lets the CSS hold class names with no method here, such as the pivot-* names the
	 * table sets.
	 */
	@NotStrict
	@Source("DefaultPivotTable.css")
	CssResource css();
}
