/*
 * Job listener that logs every job start at debug level and every run ending in an exception at
 * error level. It acts only after startJobs attaches it to the shared scheduler for all jobs.
 */
package rs.zendenix.icmynet.view.framework.server.scheduling;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.SchedulerException;
import org.quartz.impl.matchers.EverythingMatcher;

/**
 * Watches every scheduled job and logs the ones that fail.
 */
public class FrameworkJobListener implements JobListener {

	private static final Logger logger = LogManager.getLogger(FrameworkJobListener.class);

	public void startJobs() throws SchedulerException {
		// This call gets the shared scheduler and, on first use, creates and starts it.
		FrameworkScheduler.get().scheduler().getListenerManager().addJobListener(this, EverythingMatcher.allJobs());
	}

	@Override
	public String getName() {
		return "FrameworkJobs";
	}

	@Override
	public void jobToBeExecuted(JobExecutionContext context) {
		logger.debug("Job " + context.getJobDetail().getKey() + " started");
	}

	@Override
	public void jobExecutionVetoed(JobExecutionContext context) {
	}

	@Override
	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
		// jobException is null after a normal run, so only failed runs are logged; vetoed runs are
		// ignored above.
		if (jobException != null) {
			logger.error("Job " + context.getJobDetail().getKey() + " failed", jobException);
		}
	}
}
