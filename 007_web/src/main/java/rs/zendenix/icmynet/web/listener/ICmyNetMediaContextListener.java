/*
 * Starts the MediaNet collector at web application startup when the license includes the medianet
 * module, and stops it when the context ends. It reads port, measurement interval, refresh time
 * and cleanup interval from stored system properties, using defaults where they are missing, and
 * takes the exporter maximum from license options. It then configures and starts MediaService. One
 * scheduler thread runs both a periodic cleanup task and a refresh of the exporter maximum every
 * five minutes. The license module is checked only at startup, because this listener does not
 * observe later license updates.
 */
package rs.zendenix.icmynet.web.listener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.media.CleanupService;
import rs.zendenix.icmynet.media.MediaService;
import rs.zendenix.icmynet.view.framework.server.system.FrameworkLicense;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseModules;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseOptions;

public class ICmyNetMediaContextListener implements ServletContextListener {
	private static Logger logger = Logger.getLogger(ICmyNetMediaContextListener.class);
	/**
	 * The executor is created only when the service is started, and it is null otherwise.
	 */
	private ScheduledExecutorService executor;
	private boolean serviceStarted = false;
	
	@Override
	public void contextDestroyed(ServletContextEvent event) {
		try {
			// If startup did not complete, nothing is done here, which also means the executor is
			// never touched while it is still null.
			if(serviceStarted) {
				// stop the collectors
				if(MediaService.get().stopService()) {
					logger.info("MediaNet service stopped");
				} else {
					logger.warn("MediaNet service NOT stopped");
				}
				//stop clean up tasks
				executor.shutdown();
				logger.info("MediaNet context destroyed");
				serviceStarted = false;
			}
		} catch (Exception e) {
			logger.warn("Could not destroy MediaNet context", e);
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// The entity manager is used only to read properties. It is closed in the finally block
		// whether startup succeeds, is skipped or fails.
		final EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			// allow only if MediaNet module license is present
			final LicenseModules modules = FrameworkLicense.get().getLicenseModules();
			if (modules.hasModule("medianet")) {
				final SystemPropertiesManager properties = new SystemPropertiesManagerImpl();
				properties.setEm(em);

				//load properties
				Integer port = properties.getIntegerProperty("medianet", "SOCKET_PORT");
				if (port == null) {
					port = 2055;
				}
				Integer interval = properties.getIntegerProperty("medianet", "EXPORTER_INTERVAL");
				if (interval == null) {
					interval = 60;
				}
				Integer refresh = properties.getIntegerProperty("medianet", "REFRESH_INTERVAL");
				if (refresh == null) {
					refresh = 3;
				}
				Integer clean = properties.getIntegerProperty("medianet", "CLEANUP_INTERVAL");
				if (clean == null) {
					clean = 30;
				}

				// fetch the maximum number of exporters
				Integer exporters = new Integer(0);
				try {
					final LicenseOptions licenseOptions = FrameworkLicense.get().getLicenseOptions(true, new String[]{"MEDIANET_EXP"});
					if (licenseOptions.hasError()) {
						logger.error(licenseOptions.getError());
					} else {
						exporters = Integer.parseInt(licenseOptions.getOption("MEDIANET_EXP"));
					}
				} catch (Exception e) {
				}

				// set master class properties
				MediaService.get().setServicePort(port);
				MediaService.get().setMeasurementInterval(interval);
				MediaService.get().setRefreshTime(refresh);
				MediaService.get().setMaximumExporters(exporters);

				// start collectors
				if(MediaService.get().startService()) {
					logger.info("Media context initialized - MediaNet service started");
				} else {
					logger.warn("Media service NOT started");
				}

				executor = Executors.newSingleThreadScheduledExecutor();
				// Cleanup runs immediately and then every clean minutes; with the default of 30 it
				// runs at 0, 30, 60 minutes and so on.
				executor.scheduleAtFixedRate(new CleanupService(clean), 0, clean, TimeUnit.MINUTES);
				
				// On each run, the exporter maximum is read from the license again, falling back
				// to 0 when the license reports an error or the value does not parse. A license
				// change therefore reaches MediaService within five minutes.
				Runnable licenceFetcher = new Runnable() {				
					@Override
					public void run() {
						int maxExporters = 0;
						try {
							final LicenseOptions licenseOptions = FrameworkLicense.get().getLicenseOptions(true, new String[]{"MEDIANET_EXP"});
							if (licenseOptions.hasError()) {
								logger.error(licenseOptions.getError());
							} else {
								maxExporters = Integer.parseInt(licenseOptions.getOption("MEDIANET_EXP"));
							}
						} catch (NumberFormatException e) {
						}
						logger.debug("Accepting flows from " + maxExporters + " exporters");
						MediaService.get().setMaximumExporters(maxExporters);
					}
				};
				// The first refresh comes after five minutes, because startup has already set the
				// value.
				executor.scheduleAtFixedRate(licenceFetcher, 5, 5, TimeUnit.MINUTES);
				
				serviceStarted = true;
			} else {
				logger.info("MediaNet module not licensed, service NOT started");
			}
		} catch (Exception e) {
			// Any exception before the end of startup leaves serviceStarted false, so
			// contextDestroyed will later do nothing.
			logger.warn("Could not initialize MediaNet context, service NOT started", e);
		} finally {
			em.close();
		}
	}
}
