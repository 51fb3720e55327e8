package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * An XY chart has finished drawing (it draws after the current event, see XYChart#draw).
 */
public class RenderEndEvent extends GwtEvent<RenderEndEvent.Handler> {

	public interface Handler extends EventHandler {
		void onEnd(RenderEndEvent event);
	}

	/**
	 * One Type is shared by all instances. The event has no payload: handlers learn only that
	 * drawing ended.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onEnd(this);
	}
}
