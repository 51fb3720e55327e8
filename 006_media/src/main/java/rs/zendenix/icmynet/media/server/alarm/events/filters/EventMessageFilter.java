/*
 * Keeps events whose String field value contains the stored condition, compared in lower case; a
 * null condition or a non-String value makes every check false.
 */
package rs.zendenix.icmynet.media.server.alarm.events.filters;

public class EventMessageFilter extends EventDetailsFilter {

	private String message;

	protected EventMessageFilter(String condition, String field) {
		super(condition, field);
	}

	@Override
	protected void construct(String condition) {
		this.message = condition;
	}

	@Override
	protected boolean acceptable(Object value) {
		if(value instanceof String && message!=null){
			String v = (String)value;
			if(v.toLowerCase().contains(message.toLowerCase())){
				return true;
			}
		}
		
		return false;
	}

}
