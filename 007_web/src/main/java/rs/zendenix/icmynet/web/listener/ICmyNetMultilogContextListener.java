/*
 * Starts and stops the eventlog collection service depending on whether the license includes the
 * eventlog module. The same object acts as the limiter, supplying the allowed exporter count from
 * license options. contextInitialized registers for license updates and starts the service if it
 * is licensed. onLicenseUpdate starts or stops the service when the licensing changes, and
 * contextDestroyed stops a running service. serviceStarted records the state so that each change
 * takes effect only once.
 */
package rs.zendenix.icmynet.web.listener;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;
import org.snmp4j.log.Log4jLogFactory;
import org.snmp4j.log.LogFactory;

import rs.zendenix.icmynet.multilog.ServiceController;
import rs.zendenix.icmynet.multilog.configuration.MultilogLimiter;
import rs.zendenix.icmynet.view.framework.server.LicenseUpdateObserver;
import rs.zendenix.icmynet.view.framework.server.system.FrameworkLicense;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseModules;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseOptions;

public class ICmyNetMultilogContextListener implements ServletContextListener, MultilogLimiter, LicenseUpdateObserver {
	private static Logger logger = Logger.getLogger(ICmyNetMultilogContextListener.class);
	/**
	 * This is null until refreshLimits first runs.
	 */
	private Integer allowedExporters;
	private boolean serviceStarted = false;

	@Override
	public void onLicenseUpdate() {
		try {
			// allow only if Multilog module license is present
			final LicenseModules modules = FrameworkLicense.get().getLicenseModules();
			// Only a change of state triggers action: licensed while stopped starts the service,
			// and unlicensed while running stops it. In every other case nothing happens.
			if (modules.hasModule("eventlog") &&  !serviceStarted) {
				startService();
			} else if(!modules.hasModule("eventlog") && serviceStarted) {
				stopService();
			}
		} catch (Exception e) {
			logger.error("Could not check license modules", e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		try {
			if(serviceStarted) {
				stopService();
			}
		} catch (Exception e) {
			logger.warn("Could not destroy Eventlog context", e);
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		// Registration comes before the license check, so a license added later can still start
		// the service.
		FrameworkLicense.get().registerLicenseUpdateObserver(this);

		try {
			// allow only if Multilog module license is present
			final LicenseModules modules = FrameworkLicense.get().getLicenseModules();
			if (modules.hasModule("eventlog")) {
				startService();
			} else {
				logger.info("Eventlog module not licensed, service NOT started");
			}
		} catch (Exception e) {
			logger.error("Could not initialize Eventlog context, service NOT started", e);
		}
	}

	@Override
	public void refreshLimits() {
		final LicenseOptions licenseOptions = FrameworkLicense.get().getLicenseOptions(true, new String[]{"EVENTLOG_EXP"});

		// by default set 0 allowed exporters
		allowedExporters = new Integer(0);

		if (licenseOptions.hasError()) {
			logger.error("License error: " + licenseOptions.getError());
		} else {
			try {
				allowedExporters = Integer.parseInt(licenseOptions.getOption("EVENTLOG_EXP"));
			} catch (NumberFormatException e) {
				logger.error("Bad or missing Eventlog limits, " + e.getMessage());
			}
		}
	}

	@Override
	public Integer getAllowedExporters() {
		return allowedExporters;
	}
	
	private void startService() {
		logger.info("Setting Log4J logger factory for SNMP4J");
		// SNMP4J logging is switched to Log4j before the collectors start, so their output goes
		// through the same logging setup.
		LogFactory.setLogFactory(new Log4jLogFactory());

		// get limits
		ServiceController.get().setLimiter(this);
		refreshLimits();

		// start both collectors
		ServiceController.get().startBoth();
		serviceStarted = true;

		logger.info("Eventlog context initialized - Multilog service started");
	}
	
	private void stopService() {

		// stop collectors
		ServiceController.get().stopBoth();
		ServiceController.get().setLimiter(null);

		serviceStarted = false;

		logger.info("Eventlog context destroyed");
	}
}
