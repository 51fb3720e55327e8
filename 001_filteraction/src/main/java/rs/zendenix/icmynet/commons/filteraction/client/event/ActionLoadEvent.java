/*
 * Carries one FilterAction to load handlers. Firing it calls each registered handler's onLoad with
 * the action given to the constructor.
 */
package rs.zendenix.icmynet.commons.filteraction.client.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.model.filter.actions.FilterAction;

public class ActionLoadEvent extends GwtEvent<ActionLoadEvent.Handler> {

	/**
	 * This one static key is used both to register handlers and to dispatch to them, so it must
	 * stay shared by all instances.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();
	
	private FilterAction action;
	
	public interface Handler extends EventHandler {
		public void onLoad(FilterAction action);
	}

	public ActionLoadEvent(FilterAction action) {
		this.action = action;
	}
	
	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onLoad(action);
	}

	
}
