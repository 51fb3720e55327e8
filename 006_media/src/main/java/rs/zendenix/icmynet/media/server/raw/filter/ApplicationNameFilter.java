/*
 * Filter that accepts a conversation when its String field, lower-cased, is in a set built from a
 * comma-separated condition. Matching ignores case, and non-String values are rejected.
 */
package rs.zendenix.icmynet.media.server.raw.filter;

import java.util.HashSet;

public class ApplicationNameFilter extends ConversationFilter {

	private HashSet<String> acceptable;
	
	protected ApplicationNameFilter(String condition, String field) {
		super(condition, field);
	}

	@Override
	protected String construct(String condition) {
		
		acceptable = new HashSet<String>();
		
		if (condition.contains(",")) {
			String[] elements = condition.split(",");

			// Elements are trimmed, so "rtp, sip" matches sip too.
			for (String element : elements) {
				element = element.trim();
				// A lone dash stands for both unknown and none: "RTP,-" builds the set rtp,
				// unknown, none.
				if (element.equals("-")) {
					acceptable.add("unknown");
					acceptable.add("none");
				} else
					acceptable.add(element.toLowerCase());
			}
		} else {
			if (condition.equals("-")) {
				acceptable.add("unknown");
				acceptable.add("none");
			} else
				acceptable.add(condition.toLowerCase());
		}
		
		// This filter never reports an error.
		return null;
	}

	@Override
	protected boolean acceptable(Object value) {
		if(acceptable == null)
			return false;
		if(value instanceof String){
			return acceptable.contains(((String)value).toLowerCase());
		}
		else
			return false;
	}

}
