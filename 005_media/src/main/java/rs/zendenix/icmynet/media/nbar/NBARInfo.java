/*
 * Holds one NBAR application's decoded id with its name and description as a read-only,
 * serializable record.
 */
package rs.zendenix.icmynet.media.nbar;

import java.io.Serializable;

public class NBARInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private NBARId applicationId;
	private String applicationName;
	private String applicationDesc;
	
	public NBARInfo(NBARId id, String name, String desc) {
		this.applicationId = id;
		this.applicationName = name;
		this.applicationDesc = desc;
	}
	
	public NBARId getId() {
		return applicationId;
	}
	
	public String getName() {
		return applicationName;
	}
	
	public String getDescription() {
		return applicationDesc;
	}
	
	public String toString() {
		// Renders as type:id - name (desc), for example 13:258 - name (desc); a null part prints
		// as "null".
		return applicationId + " - " + applicationName + " (" + applicationDesc + ")";
	}

}
