/*
 * Bundles the alarm panel's stylesheet, three WAV sounds and two SVG volume icons through GWT's
 * ClientBundle generator. They are reached through INSTANCE or, via ClientBundleWithLookup, by
 * method name.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.alarms.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundleWithLookup;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.DataResource;

public interface AlarmPanelBundle extends ClientBundleWithLookup {

	public static final AlarmPanelBundle INSTANCE = GWT
			.create(AlarmPanelBundle.class);

	@Source("alarm-panel.css")
	public AlarmPanelCss style();

	public interface AlarmPanelCss extends CssResource {
		@ClassName("font-style")
		public String fontStyle();
	}

	/**
	 * DataResource keeps the file as raw data under the declared MIME type, and getSafeUri gives a
	 * URI that can serve as an audio source.
	 */
	@Source("ding.wav")
	@DataResource.MimeType("audio/wav; codecs=1")
	public DataResource ding();

	@Source("bell.wav")
	@DataResource.MimeType("audio/wav; codecs=1")
	public DataResource bell();

	@Source("chimes.wav")
	@DataResource.MimeType("audio/wav; codecs=1")
	public DataResource chimes();

	/**
	 * Muted and unmuted icons are delivered as SVG data rather than as ImageResource images.
	 */
	@Source("ic_volume_off_grey_24px.svg")
	@DataResource.MimeType("image/svg+xml")
	public DataResource volumeOff();

	@Source("ic_volume_up_grey_24px.svg")
	@DataResource.MimeType("image/svg+xml")
	public DataResource volumeOn();

}
