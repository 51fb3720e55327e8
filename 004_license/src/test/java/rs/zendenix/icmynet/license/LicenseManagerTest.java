/*
 * Each test works against a fresh LicenseManager and temporary folder. Key files that are missing
 * or hold random bytes must make each checked entry point throw LicenseException with a code in
 * the 62x range, and afterwards every licence getter must report no licence. Hardware signatures
 * must be repeatable for the same options.
 */
package rs.zendenix.icmynet.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/**
 * The licence check fails closed without a licence key and server; hardware signature is stable.
 */
public class LicenseManagerTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so no key file from
     * one test is seen by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final LicenseManager manager = new LicenseManager();

    /**
     * Fails the test unless the call throws LicenseException, then returns that exception's code
     * for comparison.
     */
    private static int code(ThrowingRunnable call) {
        return assertThrows(LicenseException.class, call).getCode();
    }

    @Test
    public void missingKeyFileFailsWith621() {
        // The file is never created, so the path points at nothing.
        String f = new File(tmp.getRoot(), "missing.ickey").getPath();
        assertEquals(621, code(() -> manager.checkLicense(f, "ElreRio", "SIG")));
        assertEquals(621, code(() -> manager.checkLicense(f, "ElreRio", "SIG", null, null, null)));
        assertEquals(621, code(() -> manager.checkLicense(f, "4.1.0", "ElreRio", "SIG", "relay", 1, 2, 0L)));
        assertEquals(621, code(() -> manager.activateLicense(f)));
        assertEquals(621, code(() -> manager.activateLicense(f, "secret")));
        assertEquals(621, code(() -> manager.updateLicense(f)));
        assertEquals(621, code(() -> manager.updateLicense(f, "new")));
        // For deactivation only the exception type is checked, not its code.
        assertThrows(LicenseException.class, () -> manager.deactivateLicense(f));
    }

    @Test
    public void randomKeyFileFailsWith62x() throws Exception {
        // A fixed seed writes the same bytes on every run, so a failing code can be reproduced.
        Random random = new Random(4);
        for (int length : new int[] { 100, 256 }) {
            byte[] bytes = new byte[length];
            random.nextBytes(bytes);
            File f = tmp.newFile("random" + length + ".ickey");
            Files.write(f.toPath(), bytes);
            int code = code(() -> manager.checkLicense(f.getPath(), "ElreRio", "SIG"));
            // Any code from 622 to 629 passes; 621 would mean the file was reported missing
            // although it exists.
            assertTrue("code " + code, code >= 622 && code <= 629);
        }
    }

    @Test
    public void hardwareSignatureIsStable() throws Exception {
        // Each option value must give a non-null signature, and the same one when asked again.
        for (int options : new int[] { 1, 2, 4, 7 }) {
            String signature = manager.getHardwareSignature(options);
            assertNotNull(signature);
            assertEquals(signature, manager.getHardwareSignature(options));
        }
        // With no options the manager returns null rather than a signature.
        assertNull(manager.getHardwareSignature(null));
    }

    @Test
    public void noLicenceAfterFailedChecks() {
        String f = new File(tmp.getRoot(), "missing.ickey").getPath();
        assertThrows(LicenseException.class, () -> manager.checkLicense(f, "ElreRio", "SIG"));
        assertThrows(LicenseException.class, () -> manager.activateLicense(f));
        assertNull(manager.getOptionValue("NETFLOW_EXP"));
        assertNull(manager.getAllOptions());
        assertNull(manager.getCustomerName());
        assertNull(manager.getAppName());
        assertNull(manager.getAppVersion());
        assertNull(manager.getLicenseType());
        assertNull(manager.getExpirationDate());
        assertNull(manager.getInvalidatedDate());
        assertNull(manager.getSupportByDate());
        assertNull(manager.isExpiring());
        assertNull(manager.daysRemaining());
        assertNull(manager.isInExpirationGrace());
        assertNull(manager.expirationGraceRemaining());
        assertNull(manager.isInInvalidationGrace());
        assertNull(manager.invalidationGraceRemaining());
        // Unlike the other getters, the invalidation reason has a non-null value, NONE, when no
        // licence is loaded.
        assertEquals(LicenseInvalidationReason.NONE, manager.getInvalidationReason());
    }
}
