/*
 * Asks the server for a module's per-user property values, answered with a
 * SystemPropertiesPerUserResponse. It carries the module tag, the caller's session (handed to the
 * Command constructor) and a write flag.
 */
package rs.zendenix.icmynet.view.framework.client.command;

import java.util.ArrayList;
import java.util.Collection;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Reads the signed-in user's properties of a module.
 */
public class SystemPropertiesPerUserCommand extends Command<SystemPropertiesPerUserResponse> {

	private static final long serialVersionUID = 1L;

	private String module;

	private boolean write;

	/**
	 * The names of the properties asked for; it starts empty and is filled through the list that
	 * getRequestProperties returns, since there is no setter.
	 */
	private ArrayList<String> requestProperties = new ArrayList<String>();

	/**
	 * The no-argument constructor is needed for GWT RPC serialization.
	 */
	public SystemPropertiesPerUserCommand() {
	}

	public SystemPropertiesPerUserCommand(String module, SecureSession session, boolean write) {
		super(session);
		this.module = module;
		this.write = write;
	}

	public String getModule() {
		return module;
	}

	public boolean isWrite() {
		return write;
	}

	public Collection<String> getRequestProperties() {
		return requestProperties;
	}
}
