/*
 * Swaps the order of two media applications at WRITE level through GenericManager.swapOrder and
 * returns both updated applications together with the list indices the command sent.
 */
package rs.zendenix.icmynet.media.server.application;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.media.client.application.commands.SwapOrderMediaApplicationCommand;
import rs.zendenix.icmynet.media.client.application.commands.SwapOrderMediaApplicationResponse;
import rs.zendenix.icmynet.media.server.manager.GenericManager;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class SwapOrderMediaApplicationHandler implements CommandHandler<SwapOrderMediaApplicationCommand, SwapOrderMediaApplicationResponse> {

    private static Logger logger = Logger.getLogger(SwapOrderMediaApplicationHandler.class);
    
    public Class<SwapOrderMediaApplicationCommand> getCommandClass() {
        return SwapOrderMediaApplicationCommand.class;
    }

    @Override
    @SecureMethod(SecurityLevel.WRITE)
    public SwapOrderMediaApplicationResponse handle(SwapOrderMediaApplicationCommand command) {
        SwapOrderMediaApplicationResponse response = new SwapOrderMediaApplicationResponse();
        response.setSuccess(false);
        
        try {         
            GenericManager<MediaApplication> mngr = new GenericManager<>();
            
            // Element 0 of the returned array is paired with application1 and index1, and element
            // 1 with application2 and index2.
            MediaApplication[] apps = mngr.swapOrder(command.getApplication1(), command.getApplication2());
            
            // The indices are copied from the command unchanged; the handler never reads them and
            // only echoes them back. If swapOrder throws, the error is logged and success stays
            // false, with no indices or applications set.
            response.setIndex1(command.getIndex1());
            response.setApplication1(apps[0]);
            
            response.setIndex2(command.getIndex2());
            response.setApplication2(apps[1]);
                       
            response.setSuccess(true);
            
        } catch (Exception ex) {
            logger.error(ex.getMessage(),ex);
        }
        
        return response;
    }
}
