package rs.zendenix.icmynet.model.mapping;

import java.io.Serializable;

/**
 * A DSCP value (the 6-bit code point) and its per-hop behaviour name.
 */
public class DscpInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 to 63, as the code point has 6 bits; null after the empty constructor.
	 */
	private Integer dscpNumber;

	private String dscpName;

	public DscpInfo() {
	}

	public DscpInfo(Integer dscpNumber, String dscpName) {
		this.dscpNumber = dscpNumber;
		this.dscpName = dscpName;
	}

	public Integer getDscpNumber() {
		return dscpNumber;
	}

	public String getDscpName() {
		return dscpName;
	}
}
