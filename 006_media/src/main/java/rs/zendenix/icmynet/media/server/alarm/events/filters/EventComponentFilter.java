/*
 * Accepts an event when its field's String value contains the stored condition text in any case;
 * non-String values and a null condition are rejected.
 */
package rs.zendenix.icmynet.media.server.alarm.events.filters;

public class EventComponentFilter extends EventDetailsFilter {

	private String component;

	protected EventComponentFilter(String condition, String field) {
		super(condition, field);
	}

	@Override
	protected void construct(String condition) {
		// Set by the base constructor, not by this one.
		this.component = condition;
	}

	@Override
	protected boolean acceptable(Object value) {
		if(value instanceof String && component!=null){
			String v = (String)value;
			if(v.toLowerCase().contains(component.toLowerCase())){
				return true;
			}
		}
		
		return false;
	}

}
