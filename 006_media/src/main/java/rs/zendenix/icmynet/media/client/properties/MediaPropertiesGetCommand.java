/*
 * Requests the media properties under a secure session and is answered by a
 * MediaPropertiesGetResponse.
 */
package rs.zendenix.icmynet.media.client.properties;

import rs.zendenix.icmynet.media.shared.MediaProperties;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class MediaPropertiesGetCommand extends Command<MediaPropertiesGetResponse> {
    
    private static final long serialVersionUID = 1L;

    private MediaProperties properties;
    
    public MediaPropertiesGetCommand(){
        
    }
    
    /**
     * Only binds the session. The properties stay null, and unlike the set command no action type
     * or log level is chosen here.
     */
    public MediaPropertiesGetCommand(SecureSession session, boolean activeOnly){
        super(session);
    }
    
    public MediaProperties getProperties() {
        return properties;
    }

    public void setProperties(MediaProperties config) {
        this.properties = config;
    }


}
