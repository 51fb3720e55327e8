/*
 * Stand-in for a module of the product that is not part of this program: a plain widget that
 * says so, implementing Module so that the shell can show it.
 */
package rs.zendenix.icmynet.stubs.client;

import java.util.Map;

import com.google.gwt.user.client.ui.Label;

import rs.zendenix.icmynet.view.framework.client.module.Module;

public class StandInModule extends Label implements Module {

	private final String tag;

	public StandInModule(String tag, String name) {
		super("The " + name + " module is not part of this program.");
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void setActive() {
	}

	@Override
	public void setInactive() {
	}

	@Override
	public void onModuleSwitch(String moduleFrom, Map<String, String> parameters) {
	}
}
