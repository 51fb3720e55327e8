/*
 * Lazily created, process-wide Quartz scheduler. get builds and starts it on the first call;
 * shutdown stops it and clears the instance, so a later get builds a fresh one. Both run under the
 * class lock, so they cannot interleave.
 */
package rs.zendenix.icmynet.view.framework.server.scheduling;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The application's one Quartz scheduler, with jobs kept in memory (RAMJobStore).
 */
public class FrameworkScheduler {

	private static FrameworkScheduler instance;

	private final Scheduler scheduler;

	private FrameworkScheduler() throws SchedulerException {
		Properties properties = new Properties();
		properties.setProperty("org.quartz.scheduler.instanceName", "ElreRioScheduler");
		// At most three jobs run at the same time; any further due job waits for a free thread.
		properties.setProperty("org.quartz.threadPool.threadCount", "3");
		properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		scheduler = new StdSchedulerFactory(properties).getScheduler();
		// Started here, so jobs scheduled right after get() fire without a separate start call.
		scheduler.start();
	}

	public static synchronized FrameworkScheduler get() throws SchedulerException {
		if (instance == null) {
			instance = new FrameworkScheduler();
		}
		return instance;
	}

	public Scheduler scheduler() {
		return scheduler;
	}

	/** Stops the scheduler, waiting for running jobs; the next get() starts a new one. */
	public void shutdown() throws SchedulerException {
		synchronized (FrameworkScheduler.class) {
			scheduler.shutdown(true);
			instance = null;
		}
	}
}
