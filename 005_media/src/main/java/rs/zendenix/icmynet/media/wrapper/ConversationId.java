/*
 * Identifies a media conversation by its five-tuple of addresses, ports and protocol plus an
 * optional RTP SSRC, with bean setters and value equality so it can serve as a hash key.
 */
package rs.zendenix.icmynet.media.wrapper;

import rs.zendenix.icmynet.common.address.IPAddress;

public class ConversationId {
	
	private IPAddress sourceAddress;
	private Integer sourcePort;
	private IPAddress destinationAddress;
	private Integer destinationPort;
	private Integer protocol;
	/**
	 * Optional: null means the SSRC is unknown, and equals then lets it match any SSRC.
	 */
	private Long SSRC;
	
	public IPAddress getSourceAddress() {
		return sourceAddress;
	}
	
	public void setSourceAddress(IPAddress address) {
		sourceAddress = address;
	}
	
	public Integer getSourcePort() {
		return sourcePort;
	}
	
	public void setSourcePort(Integer port) {
		sourcePort = port;
	}
	
	public IPAddress getDestinationAddress() {
		return destinationAddress;
	}
	
	public void setDestinationAddress(IPAddress address) {
		destinationAddress = address;
	}
	
	public Integer getDestinationPort() {
		return destinationPort;
	}
	
	public void setDestinationPort(Integer port) {
		destinationPort = port;
	}
	
	public Integer getProtocol() {
		return protocol;
	}
	
	public void setProtocol(Integer protocol) {
		this.protocol = protocol;
	}
	
	public Long getSSRC() {
		return SSRC;
	}
	
	public void setSSRC(Long SSRC) {
		this.SSRC = SSRC;
	}
	
	/**
	 * SSRC is left out of the hash because equals treats a missing SSRC as matching any value;
	 * including it would give equal ids different hashes. All five tuple fields must be non-null
	 * here.
	 */
	public int hashCode() {
		
		return sourceAddress.hashCode() + destinationAddress.hashCode()
				+ sourcePort.hashCode() + destinationPort.hashCode() + protocol.hashCode();
	}
	
	public boolean equals(Object obj) {
		
		if (obj instanceof ConversationId) {
			
			ConversationId other = (ConversationId)obj;
			
			// Each tuple field must match, with null equal only to null; the first mismatch
			// returns false.
			boolean test =  sourceAddress == null ? other.sourceAddress == null : sourceAddress.equals(other.sourceAddress);
			if (!test) {
				return false;
			}
			
			test = sourcePort == null ? other.sourcePort == null : sourcePort.equals(other.sourcePort);
			if (!test) {
				return false;
			}

			test = destinationAddress == null ? other.destinationAddress == null : destinationAddress.equals(other.destinationAddress);
			if (!test) {
				return false;
			}
			
			test = destinationPort == null ? other.destinationPort == null : destinationPort.equals(other.destinationPort);
			if (!test) {
				return false;
			}
			
			test = protocol == null ? other.protocol == null : protocol.equals(other.protocol);
			if (!test) {
				return false;
			}
			
			// SSRC decides only when both sides have one: SSRC 5 against 7 is unequal, but 5
			// against null, or null against null, is equal when the tuple matches, since test is
			// still true from the protocol check.
			if ((SSRC != null) && (other.SSRC != null)) {
				test = SSRC.equals(other.SSRC);
			}
			
			return test;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Formats as [src:port - dst:port (protocol)], adding " - SSRC:n" before the closing bracket
	 * when set; unlike equals, it needs the tuple fields non-null.
	 */
	public String toString() {
		
		StringBuffer buffer = new StringBuffer("[");
		
		buffer.append(sourceAddress.toString());
		buffer.append(":");
		buffer.append(sourcePort.toString());
		buffer.append(" - ");
		buffer.append(destinationAddress);
		buffer.append(":");
		buffer.append(destinationPort.toString());
		buffer.append(" (");
		buffer.append(protocol.toString());
		buffer.append(")");
		
		if (SSRC != null) {
			buffer.append(" - SSRC:");
			buffer.append(SSRC.toString());
		}
		
		buffer.append("]");
		
		return buffer.toString();
	}
}
