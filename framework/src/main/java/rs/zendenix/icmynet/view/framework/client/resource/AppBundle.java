package rs.zendenix.icmynet.view.framework.client.resource;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;

/**
 * The application's shared styles: the global ones and those of the settings screens.
 */
public interface AppBundle extends ClientBundle {

	/**
	 * Built once through GWT.create. A style applies only after ensureInjected is called on it.
	 */
	AppBundle instance = GWT.create(AppBundle.class);

	/**
	 * NotStrict lets the CSS contain classes that no Java accessor names.
	 */
	@NotStrict
	@Source("global.css")
	CssResource globalStyle();

	@NotStrict
	@Source("settings.css")
	CssResource settingsStyle();
}
