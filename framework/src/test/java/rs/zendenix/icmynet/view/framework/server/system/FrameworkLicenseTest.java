/*
 * Tests the licence with no valid licence in place, and the system check's messages built from
 * licence state.
 */
package rs.zendenix.icmynet.view.framework.server.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseOptions;
import rs.zendenix.icmynet.view.framework.shared.license.LicenseProperties;

/**
 * Without a valid licence no module is licensed and every option request carries the error.
 */
public class FrameworkLicenseTest {

	@Test
	public void noLicenceMeansNoModuleAndTheError() {
		// Relies on the check failing here, which leaves the module set empty.
		assertFalse(FrameworkLicense.get().getLicenseModules().hasModule("netflow"));
		assertFalse(FrameworkLicense.get().getLicenseModules().hasModule("medianet"));

		// Passing true runs the check again; with an error, no option value is read.
		LicenseOptions options = FrameworkLicense.get().getLicenseOptions(true, "MEDIANET_EXP");
		assertTrue(options.hasError());
		assertTrue(options.getError().startsWith("(621)"));
		assertNull(options.getOption("MEDIANET_EXP"));

		SystemStatusMessages messages = FrameworkSystemCheck.getLicenseMessages(FrameworkLicense.get().getLicenseProperties(false));
		assertEquals(1, messages.getMessages().get(MessageType.CRITICAL).size());
	}

	@Test
	public void expiringLicenceIsAWarningAndAValidOneNoMessage() {
		LicenseProperties license = new LicenseProperties();
		// No error and no days remaining means no problems, so null rather than an empty result.
		assertNull(FrameworkSystemCheck.getLicenseMessages(license));
		license.setDaysRemaining(10);
		// 10 days is within the 30-day warning range.
		assertEquals(1, FrameworkSystemCheck.getLicenseMessages(license).getMessages().get(MessageType.WARNING).size());
	}
}
