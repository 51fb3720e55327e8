package rs.zendenix.icmynet.view.framework.server.system;

import java.util.Arrays;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseProperties;

/**
 * The framework's part of the system check: the licence and the database schema.
 */
public final class FrameworkSystemCheck {

	/** a licence this close to its end is reported */
	private static final int EXPIRY_WARNING_DAYS = 30;

	private FrameworkSystemCheck() {
	}

	/**
	 * @return the licence's problems, or null when it has none
	 */
	public static SystemStatusMessages getLicenseMessages(LicenseProperties license) {
		SystemStatusMessages messages = new SystemStatusMessages();
		if (license.getError() != null) {
			// The licence error text becomes the message's detail.
			messages.add(MessageType.CRITICAL, "The licence is not valid: no module is licensed", Arrays.asList(license.getError()));
		} else if (license.getDaysRemaining() != null && license.getDaysRemaining() <= EXPIRY_WARNING_DAYS) {
			messages.add(MessageType.WARNING, "The licence expires in " + license.getDaysRemaining() + " days", null);
		}
		// This returns null rather than an empty set, unlike getSchemaMessages.
		return messages.getMessages().isEmpty() ? null : messages;
	}

	/**
	 * Checks that the database is reachable and that its schema was made by this version; the
	 * version is recorded in the database the first time.
	 */
	public static SystemStatusMessages getSchemaMessages(ApplicationVersion version) {
		SystemStatusMessages messages = new SystemStatusMessages();
		try {
			// Created inside the try, so a failure to open the database is reported too.
			EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			try {
				SystemPropertiesManager properties = new SystemPropertiesManagerImpl();
				properties.setEm(em);
				String schema = properties.getTextProperty("misc", "SCHEMA_VERSION");
				// On the first run this version is recorded and nothing is reported.
				if (schema == null) {
					em.getTransaction().begin();
					properties.setSystemProperty("misc", "SCHEMA_VERSION", version.getAppVersion());
					em.getTransaction().commit();
				} else if (!schema.equals(version.getAppVersion())) {
					messages.add(MessageType.WARNING, "The database schema " + schema + " does not match application version " + version.getAppVersion(), null);
				}
			} finally {
				em.close();
			}
		} catch (RuntimeException e) {
			// valueOf is used because the exception may have no message.
			messages.add(MessageType.CRITICAL, "The database is not reachable", Arrays.asList(String.valueOf(e.getMessage())));
		}
		return messages;
	}
}
