/*
 * Accepts an event when the name of its ModuleIdentificator value contains the condition, ignoring
 * case; values of other types and a null condition are rejected.
 */
package rs.zendenix.icmynet.media.server.alarm.events.filters;

import rs.zendenix.icmynet.model.login.module.ModuleIdentificator;

public class EventModuleFilter  extends EventDetailsFilter {

	private String module;

	protected EventModuleFilter(String condition, String field) {
		super(condition, field);
	}

	@Override
	protected void construct(String condition) {
		this.module = condition;
	}

	@Override
	protected boolean acceptable(Object value) {
		if(value instanceof ModuleIdentificator && module!=null){
			// Matching uses the module name, not the object itself.
			String v = ((ModuleIdentificator)value).getName();
			if(v.toLowerCase().contains(module.toLowerCase())){
				return true;
			}
		}
		
		return false;
	}


}
