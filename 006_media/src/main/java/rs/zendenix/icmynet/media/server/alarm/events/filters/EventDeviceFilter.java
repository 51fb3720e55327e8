/*
 * Accepts an event when the text form of its IPAddress value contains the condition, ignoring
 * case, so "10.0" matches any address whose text contains it; other value types are rejected.
 */
package rs.zendenix.icmynet.media.server.alarm.events.filters;

import rs.zendenix.icmynet.common.address.IPAddress;

public class EventDeviceFilter extends EventDetailsFilter {

	private String deviceIP;

	protected EventDeviceFilter(String condition, String field) {
		super(condition, field);
	}

	@Override
	protected void construct(String condition) {
		this.deviceIP = condition;
	}

	@Override
	protected boolean acceptable(Object value) {
		if(value instanceof IPAddress && deviceIP!=null){
			String v = ((IPAddress)value).toString();
			if(v.toLowerCase().contains(deviceIP.toLowerCase())){
				return true;
			}
		}
		
		return false;
	}

}
