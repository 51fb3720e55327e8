/*
 * Invalidation causes, looked up by position from a license's numeric reason code.
 */
package rs.zendenix.icmynet.license;

public enum LicenseInvalidationReason {
    NONE,
    APPLICATION_VERSION,
    HARDWARE_SIGNATURE,
    APPLICATION_UPDATE
}
