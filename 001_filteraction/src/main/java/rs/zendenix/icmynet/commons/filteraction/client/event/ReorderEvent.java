/*
 * Signals a request to move an entry up or down. Unlike the load events, it passes the whole event
 * to onReorder, so handlers read the direction through getReorderType.
 */
package rs.zendenix.icmynet.commons.filteraction.client.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

public class ReorderEvent extends GwtEvent<ReorderEvent.Handler> {

	public static final Type<Handler> TYPE = new Type<ReorderEvent.Handler>();
	
	private ReorderType type;
	
	public interface Handler extends EventHandler {
		public void onReorder(ReorderEvent e);
	}
	
	public static enum ReorderType {MOVE_UP, MOVE_DOWN};
	
	public ReorderEvent(ReorderType type) {
		this.type = type;
	}
	
	public ReorderType getReorderType() {
		return this.type;
	}
	
	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onReorder(this);
	}
	
	
}
