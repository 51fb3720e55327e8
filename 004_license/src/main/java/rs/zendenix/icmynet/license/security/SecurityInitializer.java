package rs.zendenix.icmynet.license.security;

/**
 * Instantiated by LicenseStorage before building the storage key; holds no key material.
 */
public class SecurityInitializer {
}
