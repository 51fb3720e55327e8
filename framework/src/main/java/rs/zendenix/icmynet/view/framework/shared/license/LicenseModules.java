/*
 * Holds the set of module names a licence grants; the empty default means nothing is licensed.
 */
package rs.zendenix.icmynet.view.framework.shared.license;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The modules a licence allows (none without a valid licence).
 */
public class LicenseModules implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashSet<String> modules = new HashSet<String>();

	public LicenseModules() {
	}

	public LicenseModules(Set<String> modules) {
		// Copies the given names, so later changes to the caller's set do not show here.
		this.modules.addAll(modules);
	}

	public boolean hasModule(String module) {
		return modules.contains(module);
	}
}
