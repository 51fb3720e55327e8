/*
 * Event that carries a chosen Timeframe through the GWT bus; dispatch hands it to onTimeSelection
 * of each handler registered under TYPE. The timeframe is final, so a new selection needs a new
 * event.
 */
package rs.zendenix.icmynet.view.framework.client.state;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * A new time selection; it becomes the framework state's timeframe.
 */
public class TimeSelectionEvent extends GwtEvent<TimeSelectionEvent.Handler> {

	public interface Handler extends EventHandler {
		void onTimeSelection(TimeSelectionEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final Timeframe timeframe;

	public TimeSelectionEvent(Timeframe timeframe) {
		this.timeframe = timeframe;
	}

	public Timeframe getTimeframe() {
		return timeframe;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onTimeSelection(this);
	}
}
