package rs.zendenix.icmynet.manager.netflow;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.netflow.EndUser;

/**
 * End users' names by their id, held in memory; a lookup that misses reads the table again.
 */
public class UserTranslateCache {

	private static final UserTranslateCache INSTANCE = new UserTranslateCache();

	private Map<Long, String> names = new HashMap<Long, String>();

	public static UserTranslateCache get() {
		return INSTANCE;
	}

	/** @return the end user's name, or null when there is no such user */
	public synchronized String getUsername(Long userId) {
		// A miss reloads every user, not just this id. An id with no user reloads the table on
		// each lookup.
		if (!names.containsKey(userId)) {
			Map<Long, String> loaded = new HashMap<Long, String>();
			EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			try {
				for (EndUser user : em.createQuery("SELECT u FROM EndUser u", EndUser.class).getResultList()) {
					loaded.put(user.getId(), user.getUsername());
				}
			} finally {
				em.close();
			}
			// Assigned only after the read succeeds, so a failing query keeps the previous map.
			names = loaded;
		}
		return names.get(userId);
	}
}
