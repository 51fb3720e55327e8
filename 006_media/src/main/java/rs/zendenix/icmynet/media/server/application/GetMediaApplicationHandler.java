/*
 * Serves a READ-level request for the full list of media applications: a GenericManager created
 * for this call runs the named query MEDIAAPP.getAll, and the resulting list goes into the
 * response.
 */
package rs.zendenix.icmynet.media.server.application;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.media.client.application.commands.GetMediaApplicationCommand;
import rs.zendenix.icmynet.media.client.application.commands.GetMediaApplicationResponse;
import rs.zendenix.icmynet.media.server.manager.GenericManager;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class GetMediaApplicationHandler implements CommandHandler<GetMediaApplicationCommand, GetMediaApplicationResponse> {

    private static Logger logger = Logger.getLogger(GetMediaApplicationHandler.class);
    
    public Class<GetMediaApplicationCommand> getCommandClass() {
        return GetMediaApplicationCommand.class;
    }

    @Override
    @SecureMethod(SecurityLevel.READ)
    public GetMediaApplicationResponse handle(GetMediaApplicationCommand command) {
        GetMediaApplicationResponse response = new GetMediaApplicationResponse();
        // Success starts false and turns true only after the query returns. An exception from the
        // query is logged, and the response goes back with success false and no application list
        // set.
        response.setSuccess(false);
        
        try {         
            GenericManager<MediaApplication> mngr = new GenericManager<>();
            response.setApplications(mngr.findAllByNamedQuery("MEDIAAPP.getAll"));
            response.setSuccess(true);
        } catch (Exception ex) {
            logger.error(ex.getMessage(),ex);
        }
        
        return response;
    }
}
