/*
 * GWT event telling handlers the dashboard module was shown or left; handlers registered under
 * TYPE read which one through isActive in onModuleStateChanged.
 */
package rs.zendenix.icmynet.dashboard.client.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * The dashboard module was shown (active) or left (inactive).
 */
public class ModuleStateChangedEvent extends GwtEvent<ModuleStateChangedEvent.Handler> {

	public interface Handler extends EventHandler {
		void onModuleStateChanged(ModuleStateChangedEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	/**
	 * Set once in the constructor and final, so the same instance reaches every handler with the
	 * same value.
	 */
	private final boolean active;

	public ModuleStateChangedEvent(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onModuleStateChanged(this);
	}
}
