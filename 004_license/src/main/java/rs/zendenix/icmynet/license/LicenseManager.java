package rs.zendenix.icmynet.license;

import java.util.Date;
import java.util.HashMap;

import rs.zendenix.icmynet.license.storage.LicenseStorage;
import rs.zendenix.icmynet.license.client.LicenseClient;
import rs.zendenix.icmynet.license.client.LicenseError;
import rs.zendenix.icmynet.license.model.License;

/**
 * Front end over LicenseClient and LicenseStorage. It keeps the last license returned by activate,
 * update or check. Every getter returns null, or NONE for the reason, until one of those calls
 * succeeds.
 */
public class LicenseManager {

    /**
     * This field is only assigned after the client call returns. A failed call throws first, so
     * the license loaded earlier stays in place.
     */
    private License license = null;

    /**
     * Activate license
     * @param licFile license key file (leave null in order to use default)
     * @throws LicenseException
     */
    public void activateLicense(String licFile) throws LicenseException {
        activateLicense(licFile, null);
    }

    /**
     * Activate license
     * @param licFile license key file (leave null in order to use default)
     * @param secretKey license secret key
     * @throws LicenseException
     */
    public void activateLicense(String licFile, String secretKey) throws LicenseException {
        try {
            LicenseClient lClient = new LicenseClient();
            License licPayload = lClient.activate(LicenseStorage.readLicenseKey(licFile), secretKey);
            license = licPayload;
        } catch (LicenseError error) {
            // A LicenseError is rethrown as a LicenseException with the same message and numeric
            // code. Every public operation here does this.
            throw new LicenseException(error.getMessage(), error.getCode());
        }
    }

    /**
     * Update existing license
     * @param licFile license key file (leave null in order to use default)
     * @throws LicenseException
     */
    public void updateLicense(String licFile) throws LicenseException {
        updateLicense(licFile, null);
    }

    /**
     * Update existing license
     * @param licFile license key file (leave null in order to use default)
     * @param newKey new license key
     * @throws LicenseException
     */
    public void updateLicense(String licFile, String newKey) throws LicenseException {
        try {
            LicenseClient lClient = new LicenseClient();
            License licPayload = lClient.update(LicenseStorage.readLicenseKey(licFile), newKey);
            license = licPayload;
        } catch (LicenseError error) {
            throw new LicenseException(error.getMessage(), error.getCode());
        }
    }

    /**
     * Deactivate license
     * @throws LicenseException
     */
    public void deactivateLicense() throws LicenseException {
        deactivateLicense(null);
    }

    /**
     * Deactivate license
     * @param licFile license file (leave null in order to use default)
     * @throws LicenseException
     */
    public void deactivateLicense(String licFile) throws LicenseException {
        try {
            LicenseClient lClient = new LicenseClient();
            // Unlike the other operations, this passes the file path itself, not a key read from
            // it.
            lClient.deactivate(licFile);
            // The license is cleared only after deactivation returns, so a failed deactivation
            // keeps the cached license.
            license = null;
        } catch (LicenseError error) {
            throw new LicenseException(error.getMessage(), error.getCode());
        }
    }

    /**
     * Check license validity
     * @param licFile License key file (leave null in order to use default)
     * @param appTitle Application title
     * @param hwSignature Allowed hardware signature
     * @throws LicenseException
     */
    public void checkLicense(String licFile, String appTitle, String hwSignature) throws LicenseException {
        // This overload passes null for relay host, host, port and update time. The six-argument
        // overload passes 0 for the update time.
        checkLicense(licFile, null, appTitle, hwSignature, null, null, null, null);
    }

    /**
     * Check license validity
     * @param licFile License key file (leave null in order to use default)
     * @param appTitle Application title
     * @param hwSignature Allowed hardware signature
     * @param relayHost Relay host address
     * @param host Floating license host
     * @param port Floating license port
     * @throws LicenseException
     */
    public void checkLicense(String licFile, String appTitle, String hwSignature, String relayHost, Integer host, Integer port) throws LicenseException {
        checkLicense(licFile, null, appTitle, hwSignature, relayHost, host, port, 0L);
    }

    /**
     * Check license validity
     * @param licFile License key file (leave null in order to use default)
     * @param appTitle Application title
     * @param hwSignature Allowed hardware signature
     * @param relayHost Relay host address
     * @param host Floating license host
     * @param port Floating license port
     * @param appUpdate Application update time
     * @throws LicenseException
     */
    public void checkLicense(String licFile, String appTitle, String hwSignature, String relayHost, Integer host, Integer port, Long appUpdate) throws LicenseException {
        checkLicense(licFile, null, appTitle, hwSignature, relayHost, host, port, appUpdate);
    }

    /**
     * Check license validity
     * @param licFile License key file (leave null in order to use default)
     * @param appVersion Application version
     * @param appTitle Application title
     * @param hwSignature Allowed hardware signature
     * @param relayHost Relay host address
     * @param host Floating license host
     * @param port Floating license port
     * @param appUpdate Application update time
     * @throws LicenseException
     */
    public void checkLicense(String licFile, String appVersion, String appTitle, String hwSignature, String relayHost, Integer host, Integer port, Long appUpdate) throws LicenseException {
        try {
            LicenseClient checkClient = new LicenseClient();
            // LicenseClient takes host and port before relayHost, which is a different order from
            // this method's parameters.
            License licPayload = checkClient.check(LicenseStorage.readLicenseKey(licFile), appVersion, appTitle, hwSignature, host, port, relayHost, appUpdate);
            license = licPayload;
        } catch (LicenseError error) {
            throw new LicenseException(error.getMessage(), error.getCode());
        }
    }

    /**
     * Get the hardware fingerprint with selected items
     * @param options bit flags selecting the hardware items
     * @return Hardware signature
     * @throws rs.zendenix.icmynet.license.LicenseException
     */
    public String getHardwareSignature(Integer options) throws LicenseException {
        // The storage returns null when options is null.
        try {
            LicenseStorage storage = new LicenseStorage();
            String hwSignature = storage.getHardwareSignature(options);
            return hwSignature;
        } catch (LicenseError error) {
            throw new LicenseException(error.getMessage(), error.getCode());
        }
    }

    /**
     * Get the value for selected license option
     * @param option Option key name
     * @return Option value
     */
    public String getOptionValue(String option) {
        if (this.license == null) return null;
        return this.license.getOption(option);
    }

    /**
     * Get the full map of license options
     * @return Option names and values in HashMap format
     */
    public HashMap getAllOptions() {
        // Returns the raw map held by the license, or null when no license is loaded.
        if (this.license == null) return null;
        return this.license.getOptions();
    }

    public String getCustomerName() {
        if (this.license == null) return null;
        return this.license.getCustomerName();
    }

    public String getAppName() {
        if (this.license == null) return null;
        return this.license.getAppName();
    }

    public String getAppVersion() {
        if (this.license == null) return null;
        return this.license.getAppVersion();
    }

    /**
     * Get the type of the license as string
     * @return The type of the license (null if not active)
     */
    public String getLicenseType() {
        if (this.license == null) return null;
        return this.license.getLicenseType();
    }

    public Date getExpirationDate() {
        if (this.license == null) return null;
        return this.license.getExpirationDate();
    }

    /**
     * Get the date when the license was invalidated
     * @return Invalidation date
     */
    public Date getInvalidatedDate() {
        if (this.license == null) return null;
        return this.license.getInvalidatedDate();
    }

    /**
     * Get the reason why the license was invalidated
     * @return Invalidation reason
     */
    public LicenseInvalidationReason getInvalidationReason() {
        // A null license, a null reason or an index past the last constant all give NONE. For
        // example, 2 maps to HARDWARE_SIGNATURE, and 4 or more maps to NONE.
        if (license == null || license.getInvalidationReason() == null) return LicenseInvalidationReason.NONE;
        int i = license.getInvalidationReason().intValue();
        if (i >= LicenseInvalidationReason.values().length) return LicenseInvalidationReason.NONE;
        return LicenseInvalidationReason.values()[i];
    }

    public Date getSupportByDate() {
        if (this.license == null) return null;
        return this.license.getSupportByDate();
    }

    /**
     * The license counts as expiring when it reports a days-remaining value; null means it does
     * not expire. The result has three states because it is also null when no license is loaded.
     */
    public Boolean isExpiring() {
        if (this.license == null) return null;
        return (this.license.getDaysRemaining() != null);
    }

    public Integer daysRemaining() {
        if (this.license == null) return null;
        return  this.license.getDaysRemaining();
    }

    /**
     * Same three-state rule as isExpiring, based on the expiration grace count.
     */
    public Boolean isInExpirationGrace() {
        if (this.license == null) return null;
        return (this.license.getExpirationGraceRemaining() != null);
    }

    public Integer expirationGraceRemaining() {
        if (this.license == null) return null;
        return this.license.getExpirationGraceRemaining();
    }

    /**
     * Same three-state rule as isExpiring, based on the invalidation grace count.
     */
    public Boolean isInInvalidationGrace() {
        if (this.license == null) return null;
        return (this.license.getInvalidationGraceRemaining() != null);
    }

    public Integer invalidationGraceRemaining() {
        if (this.license == null) return null;
        return this.license.getInvalidationGraceRemaining();
    }
}
