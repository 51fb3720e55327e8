/*
 * Filter that accepts conversations whose Short DSCP field is in a set built from a
 * comma-separated condition. Each element is either a number or a name that DscpManager resolves,
 * and one name may map to several numbers. The lookups use an EntityManager that is opened for
 * construction and closed in finally.
 */
package rs.zendenix.icmynet.media.server.raw.filter;

import java.util.HashSet;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.mapping.DscpManager;
import rs.zendenix.icmynet.model.mapping.DscpInfo;

public class DSCPFilter extends ConversationFilter {

	private HashSet<Integer> acceptable;

	protected DSCPFilter(String condition, String field) {
		super(condition, field);
	}

	@Override
	protected String construct(String condition) throws IllegalArgumentException {
		acceptable = new HashSet<Integer>();

		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try{

			DscpManager manager = new DscpManager();
			manager.setEm(em);
			
			if (condition.contains(",")) {
				
				String[] elements = condition.split(",");

				for (String element : elements) {
					// The first bad element drops the whole set and returns its error; "10,xyz"
					// with no mapping for xyz gives an error and a filter that rejects everything.
					String error = getDSCPNumber(element, manager);
					if (error != null) {
						acceptable = null;
						return error;
					}
				}
				return null;
				
			} 
			else {
				String error = getDSCPNumber(condition, manager);
				if (error == null) {
					return null;
				} 
				else {
					acceptable = null;
					return error;
				}
			}
		}
		finally{
			em.close();
		}
	}

	private String getDSCPNumber(String input, DscpManager manager)
			throws IllegalArgumentException {
		try {
			acceptable.add(Integer.parseInt(input.trim()));
		} catch (NumberFormatException e) {
			// Input that is not an integer is treated as a name, and an empty lookup result is an
			// error.
			List<DscpInfo> dscpList = manager.getDscpByName(input.trim());
			if (dscpList != null && dscpList.size() > 0) {
				for (DscpInfo dscp : dscpList)
					acceptable.add(dscp.getDscpNumber());
			} else
				return "No DSCP mappings for \"" + input.trim() + "\"";
		}
		return null;
	}

	@Override
	protected boolean acceptable(Object value) {
		if (acceptable == null)
			return false;
		// Only Short values are compared, after widening them to Integer to match the set.
		if (value instanceof Short) {
			return acceptable.contains(new Integer(((Short) value).intValue()));
		} else
			return false;
	}

}
