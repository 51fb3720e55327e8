/*
 * Deletes one media application by its id at WRITE level and sends the deleted id back in the
 * response as the old id.
 */
package rs.zendenix.icmynet.media.server.application;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.media.client.application.commands.RemoveMediaApplicationCommand;
import rs.zendenix.icmynet.media.client.application.commands.RemoveMediaApplicationResponse;
import rs.zendenix.icmynet.media.server.manager.GenericManager;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class RemoveMediaApplicationHandler implements CommandHandler<RemoveMediaApplicationCommand, RemoveMediaApplicationResponse> {

    private static Logger logger = Logger.getLogger(RemoveMediaApplicationHandler.class);
    
    public Class<RemoveMediaApplicationCommand> getCommandClass() {
        return RemoveMediaApplicationCommand.class;
    }

    @Override
    @SecureMethod(SecurityLevel.WRITE)
    public RemoveMediaApplicationResponse handle(RemoveMediaApplicationCommand command) {
        RemoveMediaApplicationResponse response = new RemoveMediaApplicationResponse();
        response.setSuccess(false);
        
        try {         
            // A command without an application is not treated as an error: nothing is removed,
            // nothing is logged, and the response returns with success false.
            if (command.getApplication() != null) {
                GenericManager<MediaApplication> mngr = new GenericManager<>();
                mngr.removeEntity(MediaApplication.class, command.getApplication().getId());
                // The old id and success are set only after removeEntity returns. A failed removal
                // is logged below and leaves both unset, with success false.
                response.setOldId(command.getApplication().getId());
                response.setSuccess(true);
            }
            
        } catch (Exception ex) {
            logger.error(ex.getMessage(),ex);
        }
        
        return response;
    }
}
