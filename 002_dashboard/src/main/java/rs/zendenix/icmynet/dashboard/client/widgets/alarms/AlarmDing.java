package rs.zendenix.icmynet.dashboard.client.widgets.alarms;

import com.google.gwt.media.client.Audio;
import com.google.gwt.safehtml.shared.SafeUri;

/**
 * Plays a short sound through HTML5 audio; silent where the browser has no audio.
 */
public class AlarmDing {

	/**
	 * Null where the browser has no HTML5 audio; every use checks for null, so play is then a
	 * no-op.
	 */
	private final Audio audio = Audio.createIfSupported();

	public AlarmDing(SafeUri sound) {
		if (audio != null) {
			audio.setSrc(sound.asString());
		}
	}

	public void play() {
		if (audio != null) {
			audio.play();
		}
	}
}
