/*
 * Starts and stops the application's background scheduling through a lazily created singleton.
 * start() first initializes the shared FrameworkScheduler, then has the framework listener and the
 * application listener each start their jobs. stop() drops both listeners, shuts the scheduler
 * down and then shuts down the entity manager provider. The running flag makes start() do nothing
 * while running is true, and stop() do nothing while it is false.
 */
package rs.zendenix.icmynet.web.server;

import org.apache.log4j.Logger;
import org.quartz.SchedulerException;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.view.framework.server.scheduling.FrameworkJobListener;
import rs.zendenix.icmynet.view.framework.server.scheduling.FrameworkScheduler;
import rs.zendenix.icmynet.view.framework.server.system.FrameworkSystemCheck;
import rs.zendenix.icmynet.web.server.job.ElreRioJobListener;

public class ElreRioController {

	static private Logger logger = Logger.getLogger(ElreRioController.class);
	
	private ElreRioController() {

	}
	
	private static ElreRioController instance;

	public static ElreRioController get() {
		if (instance == null) {
			instance  = new ElreRioController();
		}
		return instance;
	}
	
	private boolean running = false;
	private FrameworkJobListener frameworkJobListener;
	private ElreRioJobListener elrerioJobListener;

	public void start(){

		try {
			if (!running) {
				running = true;
				// The scheduler is obtained before either listener starts its jobs.
				FrameworkScheduler.get(); // initialize scheduler

				frameworkJobListener = new FrameworkJobListener();
				frameworkJobListener.startJobs();

				elrerioJobListener = new ElreRioJobListener();
				elrerioJobListener.startJobs();

				logger.info(
						"Elrerio 4.1 (Build: " + FrameworkSystemCheck.getBuildNumber() + ") initialized");
			}
		} catch (SchedulerException e) {
			// A scheduling failure is only logged and not rethrown, so the caller of start()
			// continues normally.
			logger.warn("Could not initialize Framework context",e);
		}


	}
	public void stop(){
		try {
			if (running) {
				frameworkJobListener = null;
				elrerioJobListener = null;
				FrameworkScheduler.get().shutdown();
				logger.info("Framework context destroyed");

				// clean up resources
				EntityManagerProvider.empInstance.shutdown();
			}
		} catch (SchedulerException e) {
			logger.warn("Could not destroy Framework context", e);
		}
	}




}
