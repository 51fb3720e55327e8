/*
 * Stand-in for the licence server client. The licence server is not part of this program,
 * so this stand-in always refuses: every call throws a LicenseError and no licence is ever granted.
 */
package rs.zendenix.icmynet.license.client;

import rs.zendenix.icmynet.license.key.LicenseKey;
import rs.zendenix.icmynet.license.model.License;

public class LicenseClient {

    /** code of every refusal */
    public static final int SERVER_NOT_AVAILABLE = 601;

    public LicenseClient() {
    }

    public License activate(LicenseKey key, String secretKey) throws LicenseError {
        throw refusal();
    }

    public License update(LicenseKey key, String newKey) throws LicenseError {
        throw refusal();
    }

    public void deactivate(String licFile) throws LicenseError {
        throw refusal();
    }

    public License check(LicenseKey key, String appVersion, String appTitle, String hwSignature,
            Integer host, Integer port, String relayHost, Long appUpdate) throws LicenseError {
        throw refusal();
    }

    private static LicenseError refusal() {
        return new LicenseError("Licence server not available", SERVER_NOT_AVAILABLE);
    }
}
