/*
 * Announces a loaded FilterActionSet. Each registered handler's onLoad receives the set stored at
 * construction.
 */
package rs.zendenix.icmynet.commons.filteraction.client.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;

public class ActionsetLoadEvent extends GwtEvent<ActionsetLoadEvent.Handler> {

	/**
	 * Handlers are added and looked up under this single shared key. A Type created per instance
	 * would match no registered handler.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();
	
	private FilterActionSet enclosingSet;
	
	public interface Handler extends EventHandler {
		public void onLoad(FilterActionSet enclosingSet);
	}

	public ActionsetLoadEvent(FilterActionSet enclosingSet) {
		this.enclosingSet = enclosingSet;
	}
	
	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onLoad(enclosingSet);
	}
}
