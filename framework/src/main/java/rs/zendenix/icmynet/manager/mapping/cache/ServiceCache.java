package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.List;
import java.util.Map;

/**
 * Names of well-known ports (IANA service names), from services.properties beside this class.
 */
public class ServiceCache {

	/** A port and its service name. */
	public static class Service {
		private final int port;
		private final String serviceName;

		Service(int port, String serviceName) {
			this.port = port;
			this.serviceName = serviceName;
		}

		public int getPort() {
			return port;
		}

		public String getServiceName() {
			return serviceName;
		}
	}

	private static final ServiceCache INSTANCE = new ServiceCache();

	/**
	 * Read once, when INSTANCE is built. Later changes to services.properties are seen only after
	 * a restart.
	 */
	private final Map<Integer, String> names = MappingFile.read(ServiceCache.class, "services.properties");

	public static ServiceCache getInstance() {
		return INSTANCE;
	}

	/** @return the port's service; a port with no name is named by its number */
	public Service getService(Integer port) {
		String name = names.get(port);
		// An unnamed port is named by its number, e.g. 8081 gets "8081". A null port fails when
		// Service unboxes it.
		return new Service(port, name != null ? name : String.valueOf(port));
	}

	/** @return the ports of the service name, case ignored; empty if none */
	public List<Integer> getPorts(String name) {
		return MappingFile.numbersOf(names, name);
	}
}
