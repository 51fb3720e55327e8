/*
 * Schedules a daily system check and, after each run, mails its findings to every administrator
 * who has an email address. startJobs registers SystemCheckJob with a cron trigger at 08:00 and
 * adds this object as a listener on the job's group, so Quartz calls jobWasExecuted after every
 * run. That method reads the results off the finished job instance and loads the admin users. For
 * each admin it builds the subject and body in that user's language, through the job's shared
 * email builder. The builder needs its bundle set before getSubject or getBody is called.
 */
package rs.zendenix.icmynet.web.server.job;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.matchers.GroupMatcher;

import rs.zendenix.icmynet.common.util.UTF8Control;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.UserPropertiesManager;
import rs.zendenix.icmynet.manager.common.UserPropertiesManagerImpl;
import rs.zendenix.icmynet.manager.login.LoginManager;
import rs.zendenix.icmynet.manager.login.LoginManagerImpl;
import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.UserType;
import rs.zendenix.icmynet.utility.server.LocalhostUtil;
import rs.zendenix.icmynet.view.framework.server.scheduling.FrameworkScheduler;
import rs.zendenix.icmynet.view.framework.server.system.EmailSender;

public class ElreRioJobListener implements JobListener {
	
	private static Logger logger = LogManager.getLogger(ElreRioJobListener.class);
	
	private static final String SYSTEMCHECK = "systemCheck";
    private static final String JOB_GROUP = "elrerio";
    private static final String TRIGGER = "_trigger";

	public ElreRioJobListener() {
	}
	
	public void startJobs() throws SchedulerException {
		// The job and its trigger share the "elrerio" group; the listener below matches on that
		// group.
		JobDetail systemCheckJob = JobBuilder.newJob(SystemCheckJob.class).withIdentity(SYSTEMCHECK, JOB_GROUP).build();
        // The trigger is named "systemCheck_trigger". dailyAtHourAndMinute(8, 0) fires at 08:00 in
        // the scheduler's default time zone.
        Trigger systemCheckTrigger = TriggerBuilder.newTrigger().withIdentity(SYSTEMCHECK + TRIGGER, JOB_GROUP)
            .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(8, 0))
            .forJob(SYSTEMCHECK, JOB_GROUP).build();
        FrameworkScheduler.get().scheduler().scheduleJob(systemCheckJob, systemCheckTrigger);
        
        // The matcher selects the whole "elrerio" group, so any other job put in that group also
        // reaches this listener; the name check in jobWasExecuted filters those out.
        FrameworkScheduler.get().scheduler().getListenerManager().addJobListener(this, GroupMatcher.jobGroupEquals(JOB_GROUP));

	}
	
	@Override
	public String getName() {
		return "ElreRioSystemCheck";
	}

	@Override
	public void jobToBeExecuted(JobExecutionContext jobexecutioncontext) {
		
	}

	@Override
	public void jobExecutionVetoed(JobExecutionContext jobexecutioncontext) {
		
	}

	@Override
	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
		String jobName = context.getJobDetail().getKey().getName();
        if ( SYSTEMCHECK.equals(jobName)) {
    		// Results are read from the same job instance that ran, so the fields set during
    		// execute are still filled here.
    		SystemCheckJob checkJob = (SystemCheckJob)context.getJobInstance();
    		// hasErrors counts messages of every level, so results with only INFO messages still
    		// send mail.
    		if( checkJob.hasErrors() ) {
    			EntityManager em = null;
    			List<User> admins = null;
    			// Admins are loaded with their own entity manager, which the finally block closes.
    			// If the lookup threw, admins stays null and the method returns without sending
    			// anything.
    			em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
    			try {
    				LoginManager loginManager = new LoginManagerImpl();
    				loginManager.setEm(em);
    				admins = loginManager.getUsersByType(UserType.ADMIN);
    			} catch( Exception e ) {
    				logger.fatal("Get all admins failed", e);
        	} finally {
        		em.close();
        		if( admins==null ) return;
        	}
					// A second entity manager serves the per-user property lookups and is closed
					// only after the whole loop.
					em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        		try {
    				UserPropertiesManager manager = new UserPropertiesManagerImpl();
    				manager.setEm(em);
    				for( User user : admins ) {
						if( user.getEmail()!=null ) {
							// The language is the user's LANGUAGE text property in the "misc"
							// group; when it is absent, "en" is used.
							String language = manager.getTextProperty("misc", user.getUsername(), "LANGUAGE");
							if (language == null) {
								language = "en";
							}
			                ResourceBundle bundle = ResourceBundle.getBundle(
			                		"rs.zendenix.icmynet.view.framework.client.locale.GeneralMessages", 
			                		new Locale(language),
			                		new UTF8Control());
			                // The bundle is replaced for each admin before the subject and body
			                // are built, so each mail is in that recipient's language.
			                checkJob.getSystemCheckJobEmailBuilder().setBundle(bundle);
			                EmailSender emailSender = new EmailSender();
			                
			                // Stays empty if the lookup throws. The body builder then uses its
			                // default settings text instead of the IP-based text.
			                Optional<String> serverIp = Optional.empty();
			                try {
			                serverIp = LocalhostUtil.getServerIp();
			                logger.debug("server ip got something");
			                logger.debug("server ip" + serverIp.get());
			                } catch ( Exception e){
			                	logger.error(e.getMessage(), e);
			                }
							emailSender.setSubject(checkJob.getSubject());
							emailSender.setBody(checkJob.getBody(emailSender.getElrerioServerName(),serverIp));
							emailSender.sendEmail(user);
						}
    				}
    			} catch (Exception e) {
    				// This catch sits outside the loop, so an exception while mailing one admin
    				// stops mail to every admin after it.
    				logger.error("Error sending system emails to admins.", e);
    			} finally {
    				em.close();
    			}
    		}
        }
	}

}
