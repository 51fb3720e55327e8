package rs.zendenix.icmynet.license.model;

import java.io.Serializable;

/**
 * Active client licence as stored (serialized, encrypted) in the .iclick file.
 */
public class ActiveLicense implements Serializable {

    /**
     * Keep fixed: changing it stops existing .iclick files from deserializing.
     */
    private static final long serialVersionUID = 1L;

}
