/*
 * Binds a GWT client bundle to styles.css; the Style accessors return the runtime CSS class names
 * for the layer-group and layer selectors.
 */
package rs.zendenix.icmynet.fabricjs.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface FabricBundle extends ClientBundle {
	public static final FabricBundle instance = GWT.create(FabricBundle.class);

	@Source("styles.css")
	public Style css();

	public interface Style extends CssResource {

		@ClassName("layer-group")
		String layerGroup();

		@ClassName("layer")
		String layer();

	}
}
