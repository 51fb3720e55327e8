/*
 * Runs one database maintenance pass on its own thread. It closes stale alarms and conversations,
 * deletes conversations older than a configured number of days, then trims the oldest
 * conversations until the media tables fit under a configured size. Both limits are read once in
 * the constructor, so a later change to the properties takes effect only in a new instance. Each
 * step is delegated to MediaCleanup, whose methods log and swallow their own errors, so a failing
 * step does not stop the next one.
 */
package rs.zendenix.icmynet.media;

import java.util.Date;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;

public class CleanupService extends Thread {
	private static Logger logger = Logger.getLogger(CleanupService.class);
	private static final long DAY = 1000 * 60 * 60 * 24;
	private static final long GB = 1024 * 1024 * 1024;
	
	private MediaCleanup tools = new MediaCleanup();
	private int period;
	private Integer daysToKeep;
	private Double GBToKeep;
	
	public CleanupService(int cleanupPeriod) {
		period = cleanupPeriod;
		// Periods below 10 are raised to 10, so the gap passed to closeIncosistentEntities is at
		// least 5.
		if (period < 10) period = 10;
		getConditions();
	}
	
	@Override
	public void run() {
		try {
			logger.debug("Closing incosistent conversations and alarms");
			// This is integer division, so a period of 15 gives a gap of 7 minutes.
			tools.closeIncosistentEntities(period/2);
		
			// A DAYS_TO_KEEP of zero or less turns off age-based deletion.
			if( daysToKeep > 0)
			{
				Long keepPeriod = DAY * new Long(daysToKeep);
				Date cutoff = new Date(System.currentTimeMillis() - keepPeriod);
				logger.debug("Removing all conversations before " + cutoff);
				tools.deleteConversationsBefore(cutoff);
			}
			
			Double currentSize = new Double(tools.getMediaDataSize());
			Double thresholdSize = new Double(GB*GBToKeep);
			if (currentSize > thresholdSize) {
				logger.debug("Database size exceeds " + GBToKeep + "GB");
				Double currentCount = new Double(tools.getMediaConversationCount());
				// This removes the share of conversations that should bring the size down to 90%
				// of the limit, assuming conversations are of equal size. For example, 10 GB used,
				// an 8 GB limit and 1000 conversations give 1000 - 0.9*8*1000/10 = 280.
				Double deleteCount = currentCount - (0.9 * thresholdSize * currentCount/currentSize);
				
				logger.debug("Initially removing " + deleteCount.longValue() +  
						" out of " + currentCount + " conversations");
				tools.deleteOldestConversations(deleteCount.intValue());
														
				currentSize = new Double(tools.getMediaDataSize());
				// Later rounds aim at the same 90% mark that the first deletion targeted.
				thresholdSize *= 0.9;
				// Step is 1% of the count left after the first deletion. The rounds end when one
				// does not reduce the size: below 100 conversations the step is 0, and the size of
				// a table does not shrink on DELETE until a VACUUM FULL.
				Double onePercent = tools.getMediaConversationCount() * 0.01;
				while (currentSize > thresholdSize) {
					logger.debug("Databse size still exceeds 90% of the " + GBToKeep + "GB limit");
					logger.debug("Removing another " + onePercent.longValue() + " conversations");
					tools.deleteOldestConversations(onePercent.intValue());
					Double previousSize = currentSize;
					currentSize = new Double(tools.getMediaDataSize());
					if (currentSize >= previousSize) {
						break;
					}
				}
				logger.debug("Database size is reduced to " + currentSize/GB);
			}
		} catch (Exception e) {
			logger.error("Database maintenance error", e);
		}
	}
	
	private void getConditions() {
    	EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		SystemPropertiesManager properties = new SystemPropertiesManagerImpl();
		properties.setEm(em);
		daysToKeep = properties.getIntegerProperty("medianet", "DAYS_TO_KEEP");
		// Missing properties fall back to 30 days and 8.0 GB.
		if(daysToKeep == null)
		{
			daysToKeep = 30;
		}
		GBToKeep = properties.getDoubleProperty("medianet", "GB_TO_KEEP");
		if(GBToKeep == null)
		{
			GBToKeep = 8.0;
		}
		em.close();	        	
	}
}
