/*
 * Serializable result of one licence check: an error text when it failed, otherwise the granted
 * modules and the expiry data.
 */
package rs.zendenix.icmynet.view.framework.shared.license;

import java.io.Serializable;
import java.util.Date;

/**
 * The licence's state: its error when it is not valid, else its modules and expiration.
 */
public class LicenseProperties implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null means the check passed; callers test this before reading the other fields.
	 */
	private String error;

	/**
	 * Starts empty, so a failed check leaves no module licensed.
	 */
	private LicenseModules modules = new LicenseModules();

	private Date expirationDate;

	/**
	 * May stay null; the system check then gives no expiry warning.
	 */
	private Integer daysRemaining;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public LicenseModules getModules() {
		return modules;
	}

	public void setModules(LicenseModules modules) {
		this.modules = modules;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public Integer getDaysRemaining() {
		return daysRemaining;
	}

	public void setDaysRemaining(Integer daysRemaining) {
		this.daysRemaining = daysRemaining;
	}
}
