package rs.zendenix.icmynet.license.key;

import java.io.Serializable;

/**
 * Licence key as stored (serialized, encrypted) in the .ickey file.
 */
public class LicenseKey implements Serializable {

    /**
     * Keep fixed: changing it stops existing .ickey files from deserializing.
     */
    private static final long serialVersionUID = 1L;

}
