/*
 * A serializable value holding a service name and the list of ports it is known on.
 */
package rs.zendenix.icmynet.model.mapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A service name and the ports it is known on.
 */
public class ServiceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serviceName;

	private List<ServicePort> servicePorts = new ArrayList<ServicePort>();

	public ServiceInfo() {
	}

	public ServiceInfo(String serviceName, List<ServicePort> servicePorts) {
		this.serviceName = serviceName;
		// Keeps the caller's list itself, not a copy, so later changes to that list show here; a
		// null argument replaces the empty default list with null.
		this.servicePorts = servicePorts;
	}

	public String getServiceName() {
		return serviceName;
	}

	public List<ServicePort> getServicePorts() {
		return servicePorts;
	}
}
