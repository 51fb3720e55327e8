package rs.zendenix.icmynet.manager.mapping;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.mapping.cache.ServiceCache;
import rs.zendenix.icmynet.model.mapping.ServiceInfo;
import rs.zendenix.icmynet.model.mapping.ServicePort;

/**
 * Names of well-known ports, from {@link ServiceCache}. The entity manager is not needed: the
 * names come from a file.
 */
public class ServiceManager {

	public void setEm(EntityManager em) {
	}

	/** @return the port's service (a port with no name is named by its number), or null for no port */
	public ServiceInfo getServiceByPort(Integer port) {
		if (port == null) {
			return null;
		}
		List<ServicePort> ports = new ArrayList<ServicePort>();
		ports.add(new ServicePort(port));
		return new ServiceInfo(ServiceCache.getInstance().getService(port).getServiceName(), ports);
	}

	/** @return the service of the name, case ignored, with its ports; null if no port has it */
	public ServiceInfo getServiceByName(String name) {
		List<ServicePort> ports = new ArrayList<ServicePort>();
		for (Integer port : ServiceCache.getInstance().getPorts(name)) {
			ports.add(new ServicePort(port));
		}
		// The name is returned as the caller wrote it, not as it is spelt in the file.
		return ports.isEmpty() ? null : new ServiceInfo(name, ports);
	}
}
