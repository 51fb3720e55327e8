/*
 * Returns property values keyed by property name for SystemPropertiesPerUserCommand;
 * getPropertyValues hands out the map itself, so it is filled in place.
 */
package rs.zendenix.icmynet.view.framework.client.command;

import java.util.HashMap;
import java.util.Map;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class SystemPropertiesPerUserResponse extends Response {

	private static final long serialVersionUID = 1L;

	private HashMap<String, String> propertyValues = new HashMap<String, String>();

	public Map<String, String> getPropertyValues() {
		return propertyValues;
	}
}
