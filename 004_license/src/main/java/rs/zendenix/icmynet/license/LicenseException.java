/*
 * Checked exception carrying an integer code that is shown in its message.
 */
package rs.zendenix.icmynet.license;

public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code = 0;
	
	public LicenseException(String string, int code) {
		super(string);
		this.code = code;
	}

	@Override
	public String getMessage() {
		// Only positive codes add a prefix, so code 3 with "expired" gives "(3) expired".
		if(code > 0) {
			return "(" + code + ") " + super.getMessage();
		}
		return super.getMessage();
	}

	public int getCode() {
		return code;
	}

}
