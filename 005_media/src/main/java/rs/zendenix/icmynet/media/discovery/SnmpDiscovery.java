/*
 * Finds which stored SNMP policy a device at a given IP answers to, running on its own thread. It
 * loads every SnmpPolicy through a named query and opens one SNMP session per policy to send a
 * single GETNEXT probe. The first policy whose reply is not the end-of-view marker is attached to
 * a new Device, which is saved in one transaction, and the loop then stops. Failures are logged,
 * not thrown.
 */
package rs.zendenix.icmynet.media.discovery;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.media.discovery.snmp.Snmp4J;
import rs.zendenix.icmynet.media.discovery.snmp.SnmpVariable;
import rs.zendenix.icmynet.model.core.policy.SnmpPolicy;
import rs.zendenix.icmynet.model.device.Device;

public class SnmpDiscovery extends Thread {
	/**
	 * The value text returned when the request passed the last object of the agent's view; such a
	 * reply counts as no answer.
	 */
	private static final String SNMP_END_VALUE = "endOfMibView";
	
	// Requested with GETNEXT, so the OID is given without an instance identifier.
	private static final String SNMP_TEST_OID = ".1.3.6.1.2.1.1.5";
	
	private String ip;
	private static Logger logger = Logger.getLogger(SnmpDiscovery.class);
	
	public SnmpDiscovery() {
	}
	
	public SnmpDiscovery(String ip) {
		this.ip = ip;
	}
	
	@Override
	public void run() {
		try {
			// A thread built with the no-argument constructor has no target and ends here.
			if (this.ip == null) {
				logger.warn("No device ip defined for SNMP discovery");
				return;
			}
			logger.debug("Discovering policy for " + ip);
			Snmp4J snmp4j = null;
			// One entity manager serves all policy tests and is closed in the outer finally, even
			// when a test throws.
			EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			try {
				DeviceManager deviceManager = new DeviceManagerImpl(); 
				deviceManager.setEm(em);
				List<SnmpPolicy> policies = em.createNamedQuery("SnmpPolicy.findAll").getResultList();
				
				for (SnmpPolicy policy : policies) {
					logger.debug("Testing policy " + policy.getName() + " on device " + ip);
					try {
						// Each policy gets a fresh session, closed in the inner finally before the
						// next policy is tried.
						snmp4j = new Snmp4J();
						snmp4j.init(this.ip, policy);
		
						SnmpVariable name = snmp4j.getRequest(SNMP_TEST_OID);
						// Null comes from getRequest on no response or an IO error, so the next
						// policy is tried.
						if (name != null && !name.getValue().equals(SNMP_END_VALUE)) {
							Device newDevice = new Device();
							newDevice.setIpAddress(IPAddressFactory.createAddress(ip));
							newDevice.setName("Media exporter " + this.ip);
							
							em.getTransaction().begin();
							if (newDevice.getId()==null) {
								em.persist(newDevice);
								logger.debug("Device " + newDevice.getName() + " saved");		
							} else {
								em.merge(newDevice);
								logger.debug("Device " + newDevice.getName() + " updated");	
							}
							// The policy is linked after the device is persisted, and the merged
							// copy is kept, all inside the same transaction.
							newDevice.addSnmpPolicy(policy);
							newDevice = em.merge(newDevice);
							em.getTransaction().commit();
							
							// Only the first policy that answers is recorded; later ones are not
							// tested.
							break;	
						}
					} finally {
						snmp4j.close();
					}
				}
			} finally {
				em.close();
			}
		} catch (Exception e) {
			// An exception from any policy test also ends discovery for this IP, since it
			// propagates out of the loop to here.
			logger.error("Error while discovering device policy for " + ip + " - " + e.getMessage(), e);
		}
	}
}
