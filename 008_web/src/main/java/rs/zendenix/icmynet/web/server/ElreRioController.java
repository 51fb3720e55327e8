/*
 * Starts and stops the application's background machinery through one lazily created instance.
 * start obtains the framework scheduler, launches the framework and ElreRio job listeners, logs
 * the version and build, then runs the schema check and logs any messages it returns. stop drops
 * the listeners, shuts the scheduler down, and then shuts down the entity manager and both Elastic
 * connection providers. A running flag lets start do its work only while not running and stop only
 * while running.
 */
package rs.zendenix.icmynet.web.server;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.SchedulerException;

import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.elastic.ElasticRawDataConnectionProvider;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.server.scheduling.FrameworkJobListener;
import rs.zendenix.icmynet.view.framework.server.scheduling.FrameworkScheduler;
import rs.zendenix.icmynet.view.framework.server.system.ApplicationVersion;
import rs.zendenix.icmynet.view.framework.server.system.FrameworkSystemCheck;
import rs.zendenix.icmynet.view.framework.server.system.SystemStatusMessages;
import rs.zendenix.icmynet.web.server.job.ElreRioJobListener;

/**
 * ElreRio controller object, singleton.
 * Should start ElreRio components.
 */
public class ElreRioController {

    private static Logger logger = LogManager.getLogger(ElreRioController.class);
    private static ElreRioController instance = null;
    private boolean running = false;

    private FrameworkJobListener frameworkJobListener;
    private ElreRioJobListener elrerioJobListener;

    private ElreRioController() {
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static ElreRioController get() {
        if (instance == null) {
            instance = new ElreRioController();
        }
        return instance;
    }

    /**
     * Starts scheduled jobs.
     */
    public void start() {
        try {
            if (!running) {
                // The flag is set before any work, so if a SchedulerException is thrown partway
                // through, running stays true and a later start will not retry.
                running = true;

                FrameworkScheduler.get();
                frameworkJobListener = new FrameworkJobListener();
                frameworkJobListener.startJobs();

                elrerioJobListener = new ElreRioJobListener();
                elrerioJobListener.startJobs();

                logger.info("Elrerio " + ApplicationVersion.get().getAppVersion() + " Build(Number:"
                        + ApplicationVersion.get().getBuildNumber() + " Date:" + ApplicationVersion.get().getBuildTime()
                        + ") initialized");
                // The schema check is logged only when it produced at least one message.
                SystemStatusMessages schemaStatusMessages = FrameworkSystemCheck.getSchemaMessages(ApplicationVersion.get());
                if (!schemaStatusMessages.getMessages().isEmpty()) {
                    printStatusMessagesToLog(schemaStatusMessages);
                }
            }
        } catch (SchedulerException e) {
            logger.warn("Could not initialize Framework context", e);
        }
    }

    /**
     * Stops scheduled jobs and closes connections with databases.
     */
    public void stop() {
        try {
            if (running) {
                frameworkJobListener = null;
                elrerioJobListener = null;

                // The scheduler is shut down before the data connections. If this throws a
                // SchedulerException, the three connection shutdowns below are skipped.
                FrameworkScheduler.get().shutdown();
                logger.info("Framework context destroyed");
                EntityManagerProvider.empInstance.shutdown();
                ElasticConnectionProvider.ecpInstance.shutdown();
                ElasticRawDataConnectionProvider.shutdown();
            }
        } catch (SchedulerException e) {
            logger.warn("Could not destroy Framework context", e);
        }

    }

    /**
     * Logs each schema status message with its details.
     *
     * @param schemaStatusMessages messages returned by schema check
     */
    public void printStatusMessagesToLog(SystemStatusMessages schemaStatusMessages) {
        // Messages are grouped by type, and each title's detail text is looked up by that title.
        // For example, a CRITICAL entry with title "X" is logged at ERROR as "X" followed by a
        // space and its detail.
        for (Map.Entry<MessageType, List<String>> messageEntry : schemaStatusMessages.getMessages().entrySet()) {
            Level priority = calculateLevel(messageEntry.getKey());
            for (String messageTitle : messageEntry.getValue()) {
                logger.log(priority, messageTitle + " " + schemaStatusMessages.getDetails().get(messageTitle));
            }
        }
    }

    /**
     * Maps CRITICAL to ERROR, WARNING to WARN and INFO to INFO. Any other type throws, which stops
     * printStatusMessagesToLog partway through its messages.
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
