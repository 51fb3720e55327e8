/*
 * Ties the NetFlow collection service to the license. On servlet start and on each license update
 * it starts, reconfigures or stops the service depending on whether netflow is licensed, and
 * tracks this in serviceStarted. It also serves as ServiceController's CollectionLimiter, reading
 * exporter and flow-per-minute limits from license options.
 */
package rs.zendenix.icmynet.web.listener;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.collector.CollectionLimiter;
import rs.zendenix.icmynet.flow.server.rawdata.handlers.RawFilesManager;
import rs.zendenix.icmynet.flow.server.report.NetflowReportScheduler;
import rs.zendenix.icmynet.flow.server.report.selenium.ReportConfiguration;
import rs.zendenix.icmynet.manager.SystemUtils;
import rs.zendenix.icmynet.view.framework.server.LicenseUpdateObserver;
import rs.zendenix.icmynet.view.framework.server.system.FrameworkLicense;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseModules;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseOptions;

public class ICmyNetFlowContextListener implements ServletContextListener, CollectionLimiter, LicenseUpdateObserver {
	
	private static Logger logger = LogManager.getLogger(ICmyNetFlowContextListener.class);
	
	/**
	 * Both limits stay null until refreshLimits first runs; the log lines treat a negative value
	 * as unlimited.
	 */
	private Integer exporterLimit;
	private Long flowLimit;
	private boolean serviceStarted = false;
	
	/**
	 * A running service only gets new limits, a stopped one is started, and losing the netflow
	 * module stops it. Exceptions are logged, not propagated.
	 */
	@Override
	public void onLicenseUpdate() {
		try {
			LicenseModules modules = FrameworkLicense.get().getLicenseModules();
			if (modules.hasModule("netflow")) {
				if (serviceStarted) {
					refreshCollectorLimits();
				} else {
					startService(modules.hasModule("eventlog"));
				}
			} else {
				if (serviceStarted) {
					stopService();
				}
			}
		} catch (Exception e) {
			logger.error("Could not check license modules", e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		try {
			if (serviceStarted) {
				stopService();
			}
		} catch (Exception e) {
			logger.warn("Could not destroy NetFlow context", e);
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		// Registration comes before the first check, so later license changes reach
		// onLicenseUpdate even when netflow is not licensed yet.
		FrameworkLicense.get().registerLicenseUpdateObserver(this);
		try {
			LicenseModules modules = FrameworkLicense.get().getLicenseModules();
			if (modules.hasModule("netflow")) {
				startService(modules.hasModule("eventlog"));
			}
		} catch (Exception e) {
			logger.warn("Could not initialize NetFlow context, service NOT started", e);
		}
	}

	@Override
	public void refreshLimits() {
		LicenseOptions licenseOptions = FrameworkLicense.get().getLicenseOptions(true, "NETFLOW_EXP", "NETFLOW_FLOW");
		// Reset to zero first, so a license error or an unparsable option leaves zero. If only
		// NETFLOW_FLOW fails to parse, exporterLimit keeps its parsed value.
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
	
	private void refreshCollectorLimits() {
		refreshLimits();
		logger.info("Exporter limit set to: " + (exporterLimit >= 0 ? exporterLimit : "unlimited"));
		ServiceController.get().getQueueStorage().setExporterLimit(exporterLimit);
		logger.info("Flow per minute limit set to: " + (flowLimit >= 0 ? flowLimit : "unlimited"));
		ServiceController.get().getQueueStorage().setFlowPerMinuteLimit(flowLimit);
	}

	@Override
	public Integer getExporterLimit() {
		return exporterLimit;
	}

	@Override
	public Long getFlowPerMinuteLimit() {
		return flowLimit;
	}
	
	/**
	 * The limiter is registered and the limits refreshed before the service starts. serviceStarted
	 * is set last, so an exception leaves it false.
	 */
	private void startService(boolean hasEventlog) {
		SystemUtils.setRegularContext();
		ServiceController.get().setCollectionLimiter(this);
		refreshLimits();
		ServiceController.get().startService(exporterLimit, flowLimit, hasEventlog);
		NetflowReportScheduler.get().start();
		RawFilesManager.get().startTimer();
		ReportConfiguration.start();
		serviceStarted = true;
		logger.info("NetFlow context initialized - NetFlow service started");
	}
	
	private void stopService() {
		ServiceController.get().stopService();
		NetflowReportScheduler.get().shutdown();
		RawFilesManager.get().stopTimer();
		// The limiter is cleared after shutdown, so the next licensed update starts the service
		// again.
		ServiceController.get().setCollectionLimiter(null);
		serviceStarted = false;
		logger.info("NetFlow context destroyed");
	}

}
