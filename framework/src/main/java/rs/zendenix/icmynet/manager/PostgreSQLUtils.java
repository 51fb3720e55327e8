package rs.zendenix.icmynet.manager;

import javax.persistence.EntityManager;

/**
 * PostgreSQL facts about the program's tables.
 */
public final class PostgreSQLUtils {

	private PostgreSQLUtils() {
	}

	/**
	 * @param table "schema.table"
	 * @return the disk space of the table with its indexes and TOAST data, in bytes
	 *         (pg_total_relation_size: space of deleted rows counts until a VACUUM FULL)
	 */
	public static long getTableSize(String table) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			// The cast resolves the name through the search path. An unknown table is an error,
			// not 0.
			Number size = (Number) em.createNativeQuery("SELECT pg_total_relation_size(CAST(? AS regclass))").setParameter(1, table).getSingleResult();
			return size.longValue();
		} finally {
			// Each call opens its own entity manager, so it is closed here.
			em.close();
		}
	}
}
