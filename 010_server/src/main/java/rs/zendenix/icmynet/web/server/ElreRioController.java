/*
 * Starts and stops the server's background services through one shared instance. start gets the
 * framework scheduler and has the framework and ElreRio job listeners schedule their jobs. It then
 * logs the version and build, and logs any schema status messages. stop shuts the scheduler down,
 * then the entity-manager and Elastic connection providers. The running flag lets only the first
 * start do any work, and lets stop act only after a start. A SchedulerException in either method
 * is logged as a warning, not thrown.
 */
package rs.zendenix.icmynet.web.server;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.SchedulerException;

import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.server.scheduling.FrameworkJobListener;
import rs.zendenix.icmynet.view.framework.server.scheduling.FrameworkScheduler;
import rs.zendenix.icmynet.view.framework.server.system.ApplicationVersion;
import rs.zendenix.icmynet.view.framework.server.system.FrameworkSystemCheck;
import rs.zendenix.icmynet.view.framework.server.system.SystemStatusMessages;
import rs.zendenix.icmynet.web.server.job.ElreRioJobListener;

public class ElreRioController {

	private static Logger logger = LogManager.getLogger(ElreRioController.class);

	private static ElreRioController instance;
	private boolean running = false;
	private FrameworkJobListener frameworkJobListener;
	private ElreRioJobListener elrerioJobListener;


	private ElreRioController() {
	}
	
	/**
	 * The instance is created on the first call; every later call returns that same object.
	 */
	public static ElreRioController get() {
		if (instance == null) {
			instance = new ElreRioController();
		}
		return instance;
	}
	
	public void start() {
		try {
			if (!running) {
				running = true;

				// The result is discarded. The call only makes sure the shared scheduler exists
				// before either listener schedules jobs into it.
				FrameworkScheduler.get();
				frameworkJobListener = new FrameworkJobListener();
				frameworkJobListener.startJobs();
				
				elrerioJobListener = new ElreRioJobListener();
				elrerioJobListener.startJobs();

				logger.info("Elrerio " + ApplicationVersion.get().getAppVersion() + " Build(Number:" + ApplicationVersion.get().getBuildNumber() + " Date:"
						+ ApplicationVersion.get().getBuildTime() + ") initialized");

				// The schema is checked once, against the running application version; if the
				// message map is empty, nothing is logged.
				SystemStatusMessages schemaStatusMessages = FrameworkSystemCheck.getSchemaMessages(ApplicationVersion.get());
				if (!schemaStatusMessages.getMessages().isEmpty()) {
					printStatusMessagesToLog(schemaStatusMessages);
				}

			}
        } catch (SchedulerException e) {
            logger.warn("Could not initialize Framework context", e);
        }
	}
	
	public void stop() {
        try {
			if (running) {
				frameworkJobListener = null;
				elrerioJobListener = null;
		        // The scheduler is shut down before EntityManagerProvider, which the job
		        // listener's email step takes entity managers from.
		        FrameworkScheduler.get().shutdown();
				logger.info("Framework context destroyed");
				EntityManagerProvider.empInstance.shutdown();
				ElasticConnectionProvider.ecpInstance.shutdown();
			}
        } catch (SchedulerException e) {
            logger.warn("Could not destroy Framework context", e);
        }
	}
	
    /**
     * Each message of each type is logged at the level calculateLevel picks for that type,
     * together with whatever the details map holds for that message text.
     */
    public void printStatusMessagesToLog(SystemStatusMessages schemaStatusMessages) {
		for (Map.Entry<MessageType, List<String>> messageEntry : schemaStatusMessages.getMessages().entrySet()) {
			Level priority = calculateLevel(messageEntry.getKey());
			for (String message: messageEntry.getValue()) {
				logger.log(priority, messageEntry.getValue().toString() + " " + schemaStatusMessages.getDetails().get(message));
			}
		}
    }    
	
    /**
     * Maps CRITICAL to ERROR, WARNING to WARN and INFO to INFO. Any other constant throws
     * IllegalArgumentException, which is not caught by start.
     */
    private Level calculateLevel(MessageType type) {
        switch (type) {
            case CRITICAL:
                return Level.ERROR;
            case WARNING:
                return Level.WARN;
            case INFO:
                return Level.INFO;
            default:
                throw new IllegalArgumentException("Unkown MessageType!!!");
        }
    }	
}
