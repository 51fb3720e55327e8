package rs.zendenix.icmynet.view.framework.server.system;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.license.LicenseException;
import rs.zendenix.icmynet.license.LicenseManager;
import rs.zendenix.icmynet.view.framework.server.LicenseUpdateObserver;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseModules;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseOptions;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseProperties;

/**
 * The application's licence, checked through the licence manager: without a valid licence no
 * module is licensed and every option request reports the licence error. Observers are told
 * when a new check changes the licence's validity.
 */
public class FrameworkLicense {

	private static final Logger logger = LogManager.getLogger(FrameworkLicense.class);

	private static final String APP_TITLE = "ElreRio";

	/** hardware items of the signature: CPU, disk and MAC address */
	private static final int HARDWARE_OPTIONS = 7;

	/** licence option listing the licensed modules, comma separated */
	private static final String MODULES_OPTION = "MODULES";

	private static FrameworkLicense instance;

	private final LicenseManager manager = new LicenseManager();

	/**
	 * Copy-on-write lets notification iterate without a lock while observers are being registered.
	 */
	private final List<LicenseUpdateObserver> observers = new CopyOnWriteArrayList<LicenseUpdateObserver>();

	private LicenseProperties properties;

	public static synchronized FrameworkLicense get() {
		if (instance == null) {
			instance = new FrameworkLicense();
		}
		return instance;
	}

	/**
	 * @param refresh check the licence again rather than use the last check
	 */
	public LicenseProperties getLicenseProperties(boolean refresh) {
		boolean changed;
		LicenseProperties current;
		synchronized (this) {
			LicenseProperties previous = properties;
			// The first call always checks, whatever refresh says.
			if (refresh || previous == null) {
				properties = check();
			}
			current = properties;
			// Only a flip between valid and not valid counts as a change; the first check notifies
			// no one.
			changed = previous != null && (previous.getError() == null) != (current.getError() == null);
		}
		// Observers are called outside the lock, so a slow observer does not hold up other
		// callers.
		if (changed) {
			for (LicenseUpdateObserver observer : observers) {
				observer.onLicenseUpdate();
			}
		}
		return current;
	}

	public LicenseModules getLicenseModules() {
		return getLicenseProperties(false).getModules();
	}

	public LicenseOptions getLicenseOptions(boolean refresh, String... names) {
		LicenseProperties current = getLicenseProperties(refresh);
		LicenseOptions options = new LicenseOptions();
		if (current.getError() != null) {
			options.setError(current.getError());
		} else {
			for (String name : names) {
				// Values come from the manager's last check, not from the properties object.
				options.setOption(name, manager.getOptionValue(name));
			}
		}
		return options;
	}

	public void registerLicenseUpdateObserver(LicenseUpdateObserver observer) {
		observers.add(observer);
	}

	private LicenseProperties check() {
		LicenseProperties checked = new LicenseProperties();
		try {
			manager.checkLicense(null, APP_TITLE, manager.getHardwareSignature(HARDWARE_OPTIONS));
			String modules = manager.getOptionValue(MODULES_OPTION);
			// A valid licence without the MODULES option keeps the empty module set.
			if (modules != null) {
				// For example, " A , B,C " gives {A, B, C}: outer spaces are trimmed and spaces
				// around commas are split away.
				checked.setModules(new LicenseModules(new HashSet<String>(Arrays.asList(modules.trim().split("\\s*,\\s*")))));
			}
			checked.setExpirationDate(manager.getExpirationDate());
			checked.setDaysRemaining(manager.daysRemaining());
		} catch (LicenseException e) {
			// On error the modules stay empty and the expiration is unset.
			checked.setError(e.getMessage());
			logger.warn("Licence not valid, no module is licensed: " + e.getMessage());
		}
		return checked;
	}
}
