/*
 * Returns the media properties after a set command, through a no-argument constructor and a plain
 * getter and setter.
 */
package rs.zendenix.icmynet.media.client.properties;

import rs.zendenix.icmynet.media.shared.MediaProperties;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class MediaPropertiesSetResponse extends Response {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setProperties is called.
     */
    private MediaProperties properties;
    
    public MediaPropertiesSetResponse(){
        
    }

    public MediaProperties getProperties() {
        return properties;
    }
    
    public void setProperties(MediaProperties properties) {
        this.properties = properties;
    }
}
