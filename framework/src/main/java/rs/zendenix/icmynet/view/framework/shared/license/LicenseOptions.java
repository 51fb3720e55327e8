/*
 * Carries either the licence error or the values of the options a caller asked for, as one
 * serializable reply.
 */
package rs.zendenix.icmynet.view.framework.shared.license;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Values of the requested licence options, or the licence error.
 */
public class LicenseOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	private String error;

	private HashMap<String, String> options = new HashMap<String, String>();

	public boolean hasError() {
		return error != null;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Null both for an option never set and for one set to null.
	 */
	public String getOption(String name) {
		return options.get(name);
	}

	public void setOption(String name, String value) {
		options.put(name, value);
	}
}
