/*
 * A serializable value that pairs an IP protocol number with its name, set only through the
 * two-argument constructor; the no-argument constructor leaves both fields null.
 */
package rs.zendenix.icmynet.model.mapping;

import java.io.Serializable;

/**
 * An IP protocol number and its name.
 */
public class ProtocolInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer protocolNumber;

	private String protocolName;

	public ProtocolInfo() {
	}

	public ProtocolInfo(Integer protocolNumber, String protocolName) {
		this.protocolNumber = protocolNumber;
		this.protocolName = protocolName;
	}

	public Integer getProtocolNumber() {
		return protocolNumber;
	}

	public String getProtocolName() {
		return protocolName;
	}
}
