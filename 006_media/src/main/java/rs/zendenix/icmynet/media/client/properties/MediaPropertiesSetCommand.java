/*
 * Sends new media properties to be stored under a secure session and is answered by a
 * MediaPropertiesSetResponse.
 */
package rs.zendenix.icmynet.media.client.properties;

import rs.zendenix.icmynet.media.shared.MediaProperties;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class MediaPropertiesSetCommand extends Command<MediaPropertiesSetResponse> {

    private static final long serialVersionUID = 1L;

    private MediaProperties properties;
    
    public MediaPropertiesSetCommand(){
        
    }
    
    /**
     * Marks the command as a write and logs it at WARN. The no-argument constructor sets neither,
     * leaving whatever the base command defaults to.
     */
    public MediaPropertiesSetCommand(SecureSession session, boolean activeOnly){
        super(session);
        setActionType(ActionType.WRITE);
        setLogLevel(LogLevel.WARN);
    }
    
    public MediaProperties getProperties() {
        return properties;
    }

    public void setProperties(MediaProperties properties) {
        this.properties = properties;
    }
}
