/*
 * Decodes a four-byte NBAR application id into an unsigned one-byte type and a 24-bit id, and
 * gives it value equality so it can key hash maps.
 */
package rs.zendenix.icmynet.media.nbar;

import java.io.Serializable;

public class NBARId implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Short type;
	private Integer id;
	
	public NBARId(byte [] idBytes) {
		
		if (idBytes.length == 4) {
			
			type = new Short((short)(idBytes[0] < 0 ? 256 + idBytes[0] : idBytes[0]));
			
			int tmp = 0;
			
			// Bytes 1 to 3 are folded big-endian, shifting after every byte but the last: bytes
			// 0x01 0x00 0x01 0x02 give type 1, and tmp goes 0, then 256, then 258 for the id; a
			// negative byte such as -1 counts as 255.
			for (int i = 1; i < idBytes.length; i++) {
				
				tmp += (idBytes[i] < 0 ? 256 + idBytes[i] : idBytes[i]);
				
				if (i < 3) {
					tmp <<= 8;
				}
			}

			id = new Integer(tmp);
		}
		else {
			// hashCode and equals call methods on both fields, so they need an id built from
			// exactly four bytes.
			type = null;
			id = null;
		}
	}
	
	public Short getType() {
		return type;
	}
	
	public Integer getId() {
		return id;
	}
	
	public int hashCode() {
		return type.hashCode() + id.hashCode();
	}
	
	public boolean equals(Object obj) {
		
		if (obj instanceof NBARId) {
			
			NBARId o = (NBARId)obj;
			
			if (type.equals(o.type)
				&& id.equals(o.id)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	public String toString() {
		return type + ":" + id;
	}
}
