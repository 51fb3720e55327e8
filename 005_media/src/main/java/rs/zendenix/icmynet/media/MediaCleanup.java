/*
 * Deletes media conversations together with the flow and event rows reached through them, measures
 * and counts the media tables in PostgreSQL, and closes alarms and conversations left open after
 * their conversation ended. Each method creates its own EntityManager from the shared factory and
 * closes it in finally, so no state is kept between calls. Failures are logged and not rethrown.
 * The size and count methods then return 0, and a delete method returns having removed only what
 * it had already committed.
 */
package rs.zendenix.icmynet.media;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.PostgreSQLUtils;
import rs.zendenix.icmynet.manager.event.EventManager;
import rs.zendenix.icmynet.manager.event.EventManagerImpl;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.model.media.MediaEvent;

public class MediaCleanup {
    private static Logger logger = Logger.getLogger(MediaCleanup.class);
    
	/**
	 * Sums the sizes of the five flow tables that hold media data. Any failure returns 0, which a
	 * caller comparing against a limit reads as being under the limit.
	 */
	public long getMediaDataSize() {
		try {
			long total = 0;
			
			total += PostgreSQLUtils.getTableSize("flow.flow");
			total += PostgreSQLUtils.getTableSize("flow.media_sample");
			total += PostgreSQLUtils.getTableSize("flow.media_event");
			total += PostgreSQLUtils.getTableSize("flow.media_alarm_stats");
			total += PostgreSQLUtils.getTableSize("flow.media_conversation");
			return total;
		} catch (Exception e) {
		    logger.error("Could not get media data size", e);
		    return 0;
		}		
	}
	
	public long getMediaConversationCount() {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();		
		try {
			Long count = (Long) em.createNativeQuery(
			        "SELECT COUNT(id) FROM flow.media_conversation;", Long.class).getSingleResult();
			// A null count is mapped to 0 so callers can do arithmetic on the result.
			return (count == null ? 0 : count);
		} catch (Exception e) {
		    logger.error("Could not count Media conversations", e);
		    return 0;		    
		} finally {
			em.close();
		}		
	}
	
    public long getMediaSampleCount() {
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();     
        try {
            Long count = (Long) em.createNativeQuery(
                    "SELECT COUNT(id) FROM flow.media_sample;", Long.class).getSingleResult();
            return (count == null ? 0 : count);
        } catch (Exception e) {
            logger.error("Cound not count Media samples", e);
            return 0;
        } finally {
            em.close();
        }       
    }
	
	public void deleteConversationsBefore(Date momentInTime) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			// endTime is compared with milliseconds since the epoch, so the column holds epoch
			// milliseconds. Conversations ending exactly at the cutoff are included.
			List<MediaConversation> toDelete = em.createNativeQuery("SELECT * FROM flow.media_conversation " +
					"WHERE endTime <= ?;", MediaConversation.class)
					.setParameter(1, momentInTime.getTime()).getResultList();
			for (MediaConversation conversation : toDelete) {				
				// Each conversation gets its own transaction. A failure rolls back only the
				// current one: conversations already committed stay deleted, and the rest are left
				// for the next run.
				em.getTransaction().begin();
				
				// Flows and events are found through this conversation's media_sample and
				// media_event rows, so these deletes run before the conversation itself is
				// removed.
				em.createNativeQuery("DELETE FROM flow.flow WHERE id IN " +
						"(SELECT id_flow FROM flow.media_sample WHERE id_conversation = ?);")
						.setParameter(1, conversation.getId()).executeUpdate();
				
				em.createNativeQuery("DELETE FROM event_alarm_action.event WHERE id_event IN " +
						"(SELECT id_event FROM flow.media_event WHERE id_conversation = ?);")
						.setParameter(1, conversation.getId()).executeUpdate();
				
				em.remove(conversation);								
				em.getTransaction().commit();
			}
			toDelete = null;
			System.gc();
		} catch (Exception e) {
			if (em.getTransaction().isActive()) em.getTransaction().rollback(); 
			logger.error("Could not remove conversations before " + momentInTime.toString(), e);
		} finally {
			em.close();
		}		
	}
	
	public void deleteOldestConversations(int numberToRemove) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			// Conversations are picked oldest first by startTime. LIMIT 0 selects nothing, so a
			// count of 0 makes the call a no-op.
			List<MediaConversation> toDelete = em.createNativeQuery("SELECT * FROM flow.media_conversation " +
					"ORDER BY startTime ASC LIMIT ?;", MediaConversation.class)
					.setParameter(1, numberToRemove).getResultList();			
			// Unlike deleteConversationsBefore, the whole batch is one transaction, so any failure
			// rolls back every delete in it.
			em.getTransaction().begin();
			for (MediaConversation conversation : toDelete) {
				em.createNativeQuery("DELETE FROM flow.flow WHERE id IN " +
						"(SELECT id_flow FROM flow.media_sample WHERE id_conversation = ?);")
						.setParameter(1, conversation.getId()).executeUpdate();
				
				em.createNativeQuery("DELETE FROM event_alarm_action.event WHERE id_event IN " +
						"(SELECT id_event FROM flow.media_event WHERE id_conversation = ?);")
						.setParameter(1, conversation.getId()).executeUpdate();
				
				em.remove(conversation);
			}
			em.getTransaction().commit();
			toDelete = null;
			System.gc();
		} catch (Exception e) {
			if (em.getTransaction().isActive()) em.getTransaction().rollback();
			logger.error("Could not remove oldest " + numberToRemove + " conversations", e);
		} finally {
			em.close();
		}		
	}
	
	public void closeIncosistentEntities(long acceptableGap) {
		/*
		 * Closes open alarms and active conversations whose conversation ended
		 * more than acceptableGap minutes ago.
		 */
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			Date now = new Date(System.currentTimeMillis());
			
			// Active alarms are media events whose linked event has no end time yet.
			List<MediaEvent> activeAlarms = em.createQuery("SELECT e FROM MediaEvent e " +
					"WHERE e.event.endTime IS NULL").getResultList();
			if (activeAlarms != null && activeAlarms.size() > 0) {
				// The event manager shares this EntityManager, so its saves join the transaction
				// begun below.
				EventManager eventManager = new EventManagerImpl();
				eventManager.setEm(em);
				
				em.getTransaction().begin();
				for (MediaEvent item : activeAlarms) {
					Date conversationEnd = new Date(item.getConversation().getEndTime());
					// acceptableGap is in minutes. A gap of 5 means the conversation must have
					// ended more than 300000 ms ago.
					if (now.getTime() - conversationEnd.getTime() > acceptableGap * 60 * 1000) {
						item.getConversation().setActive(false);
						// The alarm is closed at the moment its conversation ended, not at the
						// time of this run.
						item.getEvent().setEndTime(conversationEnd);
						em.merge(item.getConversation());
						eventManager.saveEvent(item.getEvent(), "medianet");
					}
				}				
				em.getTransaction().commit();
			}		
		
			// This runs after the first commit, so conversations deactivated there no longer
			// match. This pass closes the remaining stale active conversations, including those
			// with no open alarm.
			List<MediaConversation> activeConversations = em.createQuery("SELECT c FROM MediaConversation c " +
					"WHERE c.active = true").getResultList();
			if (activeConversations != null && activeConversations.size() > 0) {
				em.getTransaction().begin();
				for (MediaConversation c : activeConversations) {
					if (now.getTime() - c.getEndTime() > acceptableGap * 60 * 1000) {
						c.setActive(false);
						em.merge(c);
					}					
				}
				em.getTransaction().commit();
			}
			
			System.gc();
		} catch (Exception e) {
			if (em.getTransaction().isActive()) em.getTransaction().rollback();
			logger.error("Could not close inconsistent entities", e);
		} finally {
			em.close();
		}		
	}	
}
