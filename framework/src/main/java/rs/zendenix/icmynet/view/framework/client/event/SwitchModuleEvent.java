/*
 * Fired on the framework bus to move between modules. Framework's handler records toTag as the
 * history token, shows that module and passes fromTag and the parameters to its onModuleSwitch.
 */
package rs.zendenix.icmynet.view.framework.client.event;

import java.util.HashMap;
import java.util.Map;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Asks the shell to show another module; the target module gets the parameters in its
 * onModuleSwitch.
 */
public class SwitchModuleEvent extends GwtEvent<SwitchModuleEvent.Handler> {

	public interface Handler extends EventHandler {
		void onSwitch(SwitchModuleEvent event);
	}

	/**
	 * One shared type key, so Framework's single registered handler receives every switch.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	private final String fromTag;

	private final String toTag;

	/**
	 * Filled by putSwitchParameter before firing; a repeated name keeps only its last value.
	 */
	private final Map<String, String> parameters = new HashMap<String, String>();

	public SwitchModuleEvent(String fromTag, String toTag) {
		this.fromTag = fromTag;
		this.toTag = toTag;
	}

	public void putSwitchParameter(String name, String value) {
		parameters.put(name, value);
	}

	public String getFromTag() {
		return fromTag;
	}

	public String getToTag() {
		return toTag;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onSwitch(this);
	}
}
