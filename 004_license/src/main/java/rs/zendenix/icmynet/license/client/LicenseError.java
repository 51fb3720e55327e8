package rs.zendenix.icmynet.license.client;

/**
 * Error raised by the licence storage and client, with a numeric code.
 */
public class LicenseError extends Exception {

	private static final long serialVersionUID = 1L;

	private int code = 0;

	/**
	 * The code is stored as given; nothing checks its range.
	 */
	public LicenseError(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
