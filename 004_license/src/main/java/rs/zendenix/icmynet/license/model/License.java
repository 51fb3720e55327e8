/*
 * Holds one licence's state in final fields. The constructor takes every value at once, each
 * getter returns its field unchanged, and getOption looks up a single entry in the options map.
 */
package rs.zendenix.icmynet.license.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Licence state as returned by the licence client.
 */
public class License implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String customerName;
    private final String appName;
    private final String appVersion;
    private final String licenseType;
    /**
     * Kept as the caller's map itself, so later changes the caller makes to it show through
     * getOptions and getOption; it may be null.
     */
    private final HashMap<String, String> options;
    /**
     * The three Date fields are likewise the caller's objects, and their getters return those same
     * objects.
     */
    private final Date expirationDate;
    private final Date invalidatedDate;
    private final Date supportByDate;
    /** index into LicenseInvalidationReason, null = not invalidated */
    private final Integer invalidationReason;
    /** null = no expiry */
    private final Integer daysRemaining;
    /** null = not in grace */
    private final Integer expirationGraceRemaining;
    /** null = not in grace */
    private final Integer invalidationGraceRemaining;

    /**
     * Any argument may be null. Nothing is checked or copied here, and only getOption guards
     * against a null map.
     */
    public License(String customerName, String appName, String appVersion, String licenseType,
            HashMap<String, String> options, Date expirationDate, Date invalidatedDate, Date supportByDate,
            Integer invalidationReason, Integer daysRemaining, Integer expirationGraceRemaining,
            Integer invalidationGraceRemaining) {
        this.customerName = customerName;
        this.appName = appName;
        this.appVersion = appVersion;
        this.licenseType = licenseType;
        this.options = options;
        this.expirationDate = expirationDate;
        this.invalidatedDate = invalidatedDate;
        this.supportByDate = supportByDate;
        this.invalidationReason = invalidationReason;
        this.daysRemaining = daysRemaining;
        this.expirationGraceRemaining = expirationGraceRemaining;
        this.invalidationGraceRemaining = invalidationGraceRemaining;
    }

    /**
     * Returns null both when no options map was given and when the map has no such key, so callers
     * cannot tell the two cases apart.
     */
    public String getOption(String option) {
        return options == null ? null : options.get(option);
    }

    public HashMap<String, String> getOptions() {
        return options;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Date getInvalidatedDate() {
        return invalidatedDate;
    }

    public Date getSupportByDate() {
        return supportByDate;
    }

    public Integer getInvalidationReason() {
        return invalidationReason;
    }

    public Integer getDaysRemaining() {
        return daysRemaining;
    }

    public Integer getExpirationGraceRemaining() {
        return expirationGraceRemaining;
    }

    public Integer getInvalidationGraceRemaining() {
        return invalidationGraceRemaining;
    }
}
