package rs.zendenix.icmynet.model.device;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.manager.EntityManagerProvider;

/**
 * The exporters (devices) and their interfaces, held in memory; a lookup that misses reads the tables
 * again, so exporters and interfaces added since are found.
 */
public class ExporterInterfaceCache {

	private static final ExporterInterfaceCache INSTANCE = new ExporterInterfaceCache();

	private Map<Long, Device> byId = new HashMap<Long, Device>();
	private Map<String, Device> byAddress = new HashMap<String, Device>();
	private Map<String, ExporterInterface> interfaces = new HashMap<String, ExporterInterface>();

	public static ExporterInterfaceCache get() {
		return INSTANCE;
	}

	/** @return the exporter device with this id, or null */
	public synchronized Device getDevice(Long id) {
		// A miss reloads all three maps. An id that is no device reloads them on every lookup.
		if (!byId.containsKey(id)) {
			reload();
		}
		return byId.get(id);
	}

	/** @return the exporter device with this address, or null */
	public synchronized Device getDevice(IPAddress address) {
		// Keyed by address text, so the address must not be null and must print as the devices'
		// addresses do.
		if (!byAddress.containsKey(address.toString())) {
			reload();
		}
		return byAddress.get(address.toString());
	}

	/** @return the exporter's interface with this number, or null */
	public synchronized ExporterInterface getInterface(Long exporterId, Integer interfaceNumber) {
		// E.g. exporter 7, interface 3 gives "7#3". A null number gives "7#null", which no stored
		// interface has.
		String key = exporterId + "#" + interfaceNumber;
		if (!interfaces.containsKey(key)) {
			reload();
		}
		return interfaces.get(key);
	}

	private void reload() {
		Map<Long, Device> newById = new HashMap<Long, Device>();
		Map<String, Device> newByAddress = new HashMap<String, Device>();
		Map<String, ExporterInterface> newInterfaces = new HashMap<String, ExporterInterface>();
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			for (Device device : em.createQuery("SELECT d FROM Device d", Device.class).getResultList()) {
				newById.put(device.getId(), device);
				// Devices without an address are found by id only.
				if (device.getIpAddress() != null) {
					// When two devices share an address, one replaces the other. The query has no
					// order, so which one wins is not fixed.
					newByAddress.put(device.getIpAddress().toString(), device);
				}
			}
			for (ExporterInterface i : em.createQuery("SELECT i FROM ExporterInterface i", ExporterInterface.class).getResultList()) {
				newInterfaces.put(i.getExporterId() + "#" + i.getInterfaceNumber(), i);
			}
		} finally {
			em.close();
		}
		// Assigned only after both reads succeed, so a failed query keeps the previous maps.
		byId = newById;
		byAddress = newByAddress;
		interfaces = newInterfaces;
	}
}
