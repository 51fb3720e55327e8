package rs.zendenix.icmynet.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/** The chart was clipped to a new x range (read it from the x axis). */
public class ClipEvent extends GwtEvent<ClipEvent.Handler> {

	public interface Handler extends EventHandler {
		/**
		 * The event carries no data; handlers read the clipped range from the x axis.
		 */
		void onSelect(ClipEvent event);
	}

	/**
	 * One shared type, so every handler registered for clips gets every ClipEvent.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onSelect(this);
	}
}
