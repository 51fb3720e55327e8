/*
 * Keeps one shared controller that starts the framework scheduler and two job listeners together,
 * and later shuts down the scheduler and the entity manager provider. start() and stop() are
 * guarded by a running flag, so a repeated start() or stop() does nothing until the other has been
 * called.
 */
package rs.zendenix.icmynet.web.server;

import org.apache.log4j.Logger;
import org.quartz.SchedulerException;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.view.framework.server.scheduling.FrameworkJobListener;
import rs.zendenix.icmynet.view.framework.server.scheduling.FrameworkScheduler;
import rs.zendenix.icmynet.web.server.job.ElreRioJobListener;

/**
 * Singleton that starts and stops the framework and ElreRio scheduled jobs as one unit.
 */
public class ElreRioController {
	
	private static Logger logger = Logger.getLogger(ElreRioController.class);
	
	/**
	 * Created by the first get() call and returned unchanged by every later call.
	 */
	private static ElreRioController instance;
	
	/**
	 * Set before any job starts, so a nested or repeated start() returns early. It is cleared on a
	 * SchedulerException, so start() can be tried again.
	 */
	private boolean running = false;
	
	private FrameworkJobListener frameworkJobListener;
	private ElreRioJobListener elrerioJobListener;
		
	private ElreRioController() {
	}
	
	public static ElreRioController get() {
		if(instance == null) {
			instance = new ElreRioController();
		}
		return instance;
	}
	
	public void start() {
		try {
			if(!running) {
				running = true;
				
				FrameworkScheduler.get();
				
				this.frameworkJobListener = new FrameworkJobListener();
				this.frameworkJobListener.startJobs();
				
				// Framework jobs are started first, ElreRio jobs second; a SchedulerException
				// from the first skips the second.
				this.elrerioJobListener = new ElreRioJobListener();
				this.elrerioJobListener.startJobs();
				
				logger.info("Framework context initialized");
			}
		} catch (SchedulerException e) {
			// The listener fields keep whatever was built before the failure. A retry replaces
			// them with new instances.
			running = false;
			logger.warn("Could not initialize Framework context" , e);
		}
	}
	
	public void stop() {
		try {
			if(running) {
				// The flag is cleared before shutdown. If shutdown() throws, the controller still
				// counts as stopped, and the entity manager provider shutdown after it is skipped.
				running = false;
				this.frameworkJobListener = null;
				this.elrerioJobListener = null;
				
				FrameworkScheduler.get().shutdown();
				logger.info("Framework context destroyed");
				
				EntityManagerProvider.empInstance.shutdown();
			}
		} catch (SchedulerException e) {
			logger.warn("Could not destroy Framework context" , e);
		}
	}
}
