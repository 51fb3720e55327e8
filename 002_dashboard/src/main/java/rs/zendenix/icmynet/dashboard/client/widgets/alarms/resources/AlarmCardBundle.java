/*
 * Declares the alarm card's stylesheet and eight images for GWT to compile into one bundle, shared
 * through INSTANCE; because it extends ClientBundleWithLookup, each resource can also be fetched
 * by its method name.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.alarms.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundleWithLookup;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

public interface AlarmCardBundle extends ClientBundleWithLookup {

	/**
	 * GWT.create produces the generated implementation, so callers use this field instead of
	 * implementing the interface.
	 */
	public static final AlarmCardBundle INSTANCE = GWT
			.create(AlarmCardBundle.class);

	@Source("alarm-card.css")
	public AlarmCardCss style();

	public interface AlarmCardCss extends CssResource {
		@ClassName("wrapper")
		public String wrapper();

		@ClassName("card-img-wrapper")
		public String cardImgWrapper();
	}

	@Source("emergency.png")
	public ImageResource emergency();

	@Source("alert.png")
	public ImageResource alert();

	@Source("critical.png")
	public ImageResource critical();

	@Source("debug.png")
	public ImageResource debug();

	@Source("error.png")
	public ImageResource error();

	@Source("notice.png")
	public ImageResource notice();

	@Source("warning.png")
	public ImageResource warning();

	@Source("informational.png")
	public ImageResource informational();

}
