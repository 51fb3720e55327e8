/*
 * GWT resource bundle that loads the chart stylesheet and exposes its drop-shadow class through
 * one shared generated instance.
 */
package rs.zendenix.icmynet.dashboard.client.chart.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface ChartBundle extends ClientBundle {

	ChartBundle INSTANCE = GWT.create(ChartBundle.class);

	@Source("style.css")
	Css css();
	
	public interface Css extends CssResource {

		/**
		 * Binds the hyphenated CSS class to a legal Java accessor name.
		 */
		@ClassName("drop-shadow")
		String dropShadow();

	}

}
