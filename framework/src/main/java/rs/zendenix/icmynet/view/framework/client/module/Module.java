package rs.zendenix.icmynet.view.framework.client.module;

import java.util.Map;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * A module of the application: one tab of the shell, opened by its tag (also its history token).
 */
public interface Module extends IsWidget {

	/**
	 * The tag is also the history token, so changing it breaks saved links to the module.
	 */
	String getTag();

	/** Called each time the module is shown. */
	void setActive();

	/** Called when another module or the sign-in form takes its place. */
	void setInactive();

	/** Called when another module switches to this one, with the parameters it put in its SwitchModuleEvent. */
	void onModuleSwitch(String moduleFrom, Map<String, String> parameters);
}
