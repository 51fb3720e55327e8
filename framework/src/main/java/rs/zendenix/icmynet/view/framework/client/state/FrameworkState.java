package rs.zendenix.icmynet.view.framework.client.state;

import java.util.HashMap;
import java.util.Map;

/**
 * What the user looks at: the last time selection and the last selected item per key.
 */
public class FrameworkState implements TimeSelectionEvent.Handler, ItemSelectionEvent.Handler {

	/**
	 * Starts as the 24 hours ending when the state is created, not when it is read.
	 */
	private Timeframe timeframe = new Timeframe(Timewindow.LAST_DAY);

	private final Map<String, Object> activeItems = new HashMap<String, Object>();

	public Timeframe getTimeframe() {
		return timeframe;
	}

	public Object getActiveItem(String key) {
		return activeItems.get(key);
	}

	@Override
	public void onTimeSelection(TimeSelectionEvent event) {
		timeframe = event.getTimeframe();
	}

	@Override
	public void onSelection(ItemSelectionEvent event) {
		// A later selection under the same key replaces the earlier one.
		activeItems.put(event.getKey(), event.getItem());
	}
}
