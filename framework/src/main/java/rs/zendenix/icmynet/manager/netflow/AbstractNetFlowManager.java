package rs.zendenix.icmynet.manager.netflow;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Base of the NetFlow statistics managers: native SQL over flow.traffic_minute (see
 * model.netflow.TrafficMinute), with the caller's EntityManager. Timeframes include their start
 * and exclude their end.
 */
public abstract class AbstractNetFlowManager {

	/**
	 * Must be set before any query. rows uses it as given and never closes it.
	 */
	protected EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	/** Runs the query with the parameters bound to its ?s in order; dates as timestamps. */
	@SuppressWarnings("unchecked")
	protected List<Object[]> rows(String sql, List<?> parameters) {
		Query query = em.createNativeQuery(sql);
		for (int i = 0; i < parameters.size(); i++) {
			Object value = parameters.get(i);
			// Native query positions start at 1, so element 0 binds the first ?. A Date is bound
			// as a Timestamp, which keeps the time of day.
			query.setParameter(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
		}
		return query.getResultList();
	}

	protected static long asLong(Object value) {
		// A SUM over no matching rows is SQL NULL and reads as 0. Number covers whatever numeric
		// type the driver returns.
		return value == null ? 0 : ((Number) value).longValue();
	}

	protected static Date asDate(Object value) {
		// Copied into a plain Date so callers never hold the driver's Timestamp, whose equals
		// differs from Date's.
		return new Date(((Date) value).getTime());
	}
}
