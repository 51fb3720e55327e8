/*
 * Starts and stops the NetFlow collection service depending on whether the license includes the
 * netflow module. The same object acts as the collection limiter, holding exporter and
 * flow-per-minute limits read from license options. contextInitialized registers for license
 * updates and starts the service if it is licensed. onLicenseUpdate starts or stops the service
 * when the module is added to or removed from the license, and contextDestroyed stops a running
 * service. serviceStarted records the current state so that start and stop are not repeated.
 */
package rs.zendenix.icmynet.web.listener;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.collector.CollectionLimiter;
import rs.zendenix.icmynet.flow.server.rawdata.handlers.RawFilesManager;
import rs.zendenix.icmynet.view.framework.server.LicenseUpdateObserver;
import rs.zendenix.icmynet.view.framework.server.system.FrameworkLicense;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseModules;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseOptions;

public class ICmyNetFlowContextListener implements ServletContextListener, CollectionLimiter, LicenseUpdateObserver{
	private static Logger logger = Logger.getLogger(ICmyNetFlowContextListener.class);
	/**
	 * Both limits are null until refreshLimits first runs. After that they are 0 unless a valid
	 * license value was parsed.
	 */
	private Integer exporterLimit;
	private Long flowLimit;
	private boolean serviceStarted = false;
	
	@Override
	public void onLicenseUpdate() {
		try {
			// allow only if NetFlow module license is present
			final LicenseModules modules = FrameworkLicense.get().getLicenseModules();
			// Only a change of state triggers action: licensed while stopped starts the service,
			// and unlicensed while running stops it. In every other case nothing happens.
			if (modules.hasModule("netflow") &&  !serviceStarted) {
				startService();
			} else if(!modules.hasModule("netflow") && serviceStarted) {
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
			logger.warn("Could not destroy NetFlow context", e);
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// Registration happens before the license check, so a later license update can start the
		// service even when it is not licensed at deployment.
		FrameworkLicense.get().registerLicenseUpdateObserver(this);

		try {	
			// allow only if NetFlow module license is present
			final LicenseModules modules = FrameworkLicense.get().getLicenseModules();
			if (modules.hasModule("netflow")) {
				startService();
			} else {
				logger.info("NetFlow module not licensed, service NOT started");
			}
		} catch (Exception e) {
			logger.warn("Could not initialize NetFlow context, service NOT started", e);
		}
	}

	@Override
	public void refreshLimits() {
		final LicenseOptions licenseOptions = FrameworkLicense.get().getLicenseOptions(true, new String[]{"NETFLOW_EXP", "NETFLOW_FLOW"});

		// by default set 0 for exporters/flows
		exporterLimit = new Integer(0);
		flowLimit = new Long(0);

		if (licenseOptions.hasError()) {
			logger.error("License error: " + licenseOptions.getError());
		} else {
			try {
				exporterLimit = Integer.parseInt(licenseOptions.getOption("NETFLOW_EXP"));
				flowLimit = Long.parseLong(licenseOptions.getOption("NETFLOW_FLOW"));
			} catch (NumberFormatException e) {
				logger.error("Bad or missing collector limits, " + e.getMessage());
			}
		}
	}
	
	@Override
	public Integer getExporterLimit() {
		return exporterLimit;
	}

	@Override
	public Long getFlowPerMinuteLimit() {
		return flowLimit;
	}
	
	private void startService() {
		// get limits
		ServiceController.get().setCollectionLimiter(this);
		refreshLimits();

		// start collectors and files manager threads
		ServiceController.get().startService(exporterLimit, flowLimit);
		RawFilesManager.get().startTimer();
		serviceStarted = true;

		logger.info("NetFlow context initialized - NetFlow service started");
	}
	
	private void stopService() {
		// stop collectors and files manager threads
		ServiceController.get().stopService();
		RawFilesManager.get().stopTimer();

		ServiceController.get().setCollectionLimiter(null);
		serviceStarted = false;

		logger.info("NetFlow context destroyed");
	}
}
