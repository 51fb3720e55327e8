/*
 * Creates or updates a media application at WRITE level after checking it against every stored
 * application, so that no two applications share a name or a criterion. A clash goes back to the
 * caller as a readable error message in the response instead of being logged.
 */
package rs.zendenix.icmynet.media.server.application;

import java.util.List;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.manager.errors.ReadableException;
import rs.zendenix.icmynet.media.client.application.commands.SaveMediaApplicationCommand;
import rs.zendenix.icmynet.media.client.application.commands.SaveMediaApplicationResponse;
import rs.zendenix.icmynet.media.server.manager.GenericManager;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class SaveMediaApplicationHandler implements CommandHandler<SaveMediaApplicationCommand, SaveMediaApplicationResponse> {

    private static Logger logger = Logger.getLogger(SaveMediaApplicationHandler.class);
    
    public Class<SaveMediaApplicationCommand> getCommandClass() {
        return SaveMediaApplicationCommand.class;
    }

    @Override
    @SecureMethod(SecurityLevel.WRITE)
    public SaveMediaApplicationResponse handle(SaveMediaApplicationCommand command) {
        SaveMediaApplicationResponse response = new SaveMediaApplicationResponse();
        response.setSuccess(false);
        
        try {         
            GenericManager<MediaApplication> mngr = new GenericManager<>();
            // With no application in the command nothing is saved, yet the response still ends
            // with success true and no saved application.
            if (command.getApplication() != null) {
                
                MediaApplication targetApp = command.getApplication();
                List<MediaApplication> existingApps = mngr.findAllByNamedQuery("MEDIAAPP.getAll");
                
                // The stored row with the target's own id is skipped, so an update does not clash
                // with itself. The name is checked before the criterion, and the first clash found
                // stops the save.
                for (MediaApplication app : existingApps) {
                    if (app.getId() != targetApp.getId()) {
                        if (app.getName().equals(targetApp.getName())) {
                            throw new ReadableException("Application with given name already exists.");
                        }
                        if (app.getCriterion().equals(targetApp.getCriterion())) {
                            throw new ReadableException("Specified condition conflicts with existsing application.");
                        }        
                    }
                }
                
                // The second argument is true only for an id of 0 and false for any other id.
                MediaApplication saved = mngr.saveOrUpdateEnity(command.getApplication(), command.getApplication().getId() == 0 ? true : false);
                response.setSavedApplication(saved);
            }
            response.setSuccess(true);
            
        } catch (ReadableException ex) {
            // Success stays false here, and the message of the ReadableException becomes the
            // response error that the caller sees.
            response.setError(ex.getMessage());
        } catch (Exception ex) {
            logger.error(ex.getMessage(),ex);
        }
        
        return response;
    }
}
