/*
 * Runs a set of health checks and gathers their findings for the email step. execute collects
 * license and schema status. When the license has the netflow module, it also collects archive,
 * database and last-day performance status. processResult then merges everything into a map of
 * message lists keyed by type and a map of details keyed by message text. While merging it counts
 * the messages and raises maxType to the most severe type seen. The listener reads hasErrors,
 * getSubject and getBody from this same instance once execute returns.
 */
package rs.zendenix.icmynet.web.server.job;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import rs.zendenix.icmynet.flow.server.system.NetFlowSystemCheck;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.server.system.ApplicationVersion;
import rs.zendenix.icmynet.view.framework.server.system.FrameworkLicense;
import rs.zendenix.icmynet.view.framework.server.system.FrameworkSystemCheck;
import rs.zendenix.icmynet.view.framework.server.system.SystemStatusMessages;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseModules;

public class SystemCheckJob implements Job {

	private SystemStatusMessages frameworkMessages;
	
	private SystemStatusMessages schemaMessages;

	private SystemStatusMessages archiveMessages;

	private SystemStatusMessages databaseMessages;
	
	private String performance;

	/**
	 * Most severe type seen so far. It starts at INFO and only ever moves up, with CRITICAL ranked
	 * above WARNING.
	 */
	private MessageType maxType;
	
	/**
	 * Number of messages merged, across all types including INFO. It is reset at the start of each
	 * execute.
	 */
	private int totalCnt;
	
	private SystemCheckJobEmailBuilder systemCheckJobEmailBuilder; 
	
	private HashMap<MessageType, List<String>> allMessages;
	
	private HashMap<String, List<String>> allDetails;

	
	public SystemCheckJob() {
		maxType = MessageType.INFO;
		totalCnt = 0;
		systemCheckJobEmailBuilder = new SystemCheckJobEmailBuilder();
	}
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		totalCnt = 0;
		frameworkMessages = FrameworkSystemCheck.getLicenseMessages(FrameworkLicense.get().getLicenseProperties(true));
		
		schemaMessages = FrameworkSystemCheck.getSchemaMessages(ApplicationVersion.get());
		
		LicenseModules modules = FrameworkLicense.get().getLicenseModules();
		if( modules.hasModule("netflow") ) {
			archiveMessages = NetFlowSystemCheck.getArchiveStatusMessages();
			databaseMessages = NetFlowSystemCheck.getDatabaseStatusMessages();
			// The performance window runs from this moment yesterday up to now.
			Calendar c = GregorianCalendar.getInstance();
			c.add(Calendar.DATE, -1);
			performance = NetFlowSystemCheck.getDatabasePerformanseMessage(c.getTime(), new Date());
		}
		processResult();
	}

	private void processResult() {
		// Merging happens only if at least one source has content. Otherwise the two maps are not
		// created and totalCnt stays 0.
		if( performance!=null || frameworkMessages!=null || !schemaMessages.getMessages().isEmpty() || 
				archiveMessages != null || databaseMessages != null) {
			allMessages = new HashMap<MessageType, List<String>>();
			allDetails = new HashMap<String, List<String>>();
			if( frameworkMessages!=null ) {
				processStatus(frameworkMessages);
				// Each source is cleared after it is merged, so a second processResult on the same
				// instance does not add it again.
				frameworkMessages = null;
			}
			if( !schemaMessages.getMessages().isEmpty() ) {
				processStatus(schemaMessages);
				schemaMessages = new SystemStatusMessages();
			}
			if( databaseMessages != null ) {
				processStatus(databaseMessages);
				databaseMessages = null;
			}
			if( archiveMessages != null ) {
				processStatus(archiveMessages);
				archiveMessages = null;
			}
			if( performance!=null ) {
				// A performance message counts as one WARNING. It raises maxType to WARNING unless
				// maxType is already CRITICAL.
				if( maxType==MessageType.INFO ) maxType = MessageType.WARNING;
				List<String> list = allMessages.get(MessageType.WARNING);
				if( list==null ) {
					list = new ArrayList<String>();
					allMessages.put(MessageType.WARNING, list);
				}
				list.add(performance);
				totalCnt++;
				performance = null;
			}
		}
	}
	
	public boolean hasErrors() {
		return totalCnt > 0;
	}
	
	public String getSubject() {
		return systemCheckJobEmailBuilder.getEmailTitle(maxType.name(), totalCnt);
	}
	
	public String getBody(String serverName, Optional<String> serverIp) {
		return systemCheckJobEmailBuilder.getEmailBody(allMessages, allDetails, serverName, serverIp);
	}

	/**
	 * Appends to the list for the type, creating the list on first use, and copies details only
	 * for messages that have them. Example: two messages, one of them with details, add two list
	 * entries, one allDetails entry and 2 to totalCnt.
	 */
	private void putMessages(MessageType type, List<String> messages, HashMap<String,List<String>> details) {
		List<String> list = allMessages.get(type);
		if( list==null ) {
			list = new ArrayList<String>();
			allMessages.put(type, list);
		}
		if( details==null ) list.addAll(messages);
		else {
			for( String message : messages ) {
				list.add(message);
				List<String> detail = details.get(message);
				if( detail!=null ) allDetails.put(message, detail);
			}
		}
		totalCnt += messages.size();
	}
	
	/**
	 * Handles CRITICAL, then WARNING, then INFO. Example: a status with 2 CRITICAL and 1 WARNING
	 * message sets maxType to CRITICAL and adds 3 to totalCnt. A later status with only WARNING
	 * messages leaves maxType at CRITICAL.
	 */
	private void processStatus(SystemStatusMessages systemStatus) {
		List<String> list = systemStatus.getMessages().get(MessageType.CRITICAL);
		if( list!=null ) {
			maxType = MessageType.CRITICAL;
			putMessages(MessageType.CRITICAL, list, systemStatus.getDetails());
		}
		list = systemStatus.getMessages().get(MessageType.WARNING);
		if( list!=null ) {
			if( maxType==MessageType.INFO ) maxType = MessageType.WARNING;
			putMessages(MessageType.WARNING, list, systemStatus.getDetails());
		}
		list = systemStatus.getMessages().get(MessageType.INFO);
		if( list!=null ) putMessages(MessageType.INFO, list, systemStatus.getDetails());
	}

	/**
	 * @return systemCheckJobEmailBuilder
	 */
	public SystemCheckJobEmailBuilder getSystemCheckJobEmailBuilder() {
		return systemCheckJobEmailBuilder;
	}
	
}
