/*
 * Requests one page of raw conversations for a timeframe under a secure session; the answer is a
 * GetConversationsResponse.
 */
package rs.zendenix.icmynet.media.client.raw.commands;

import rs.zendenix.icmynet.view.commons.pivot.client.data.DataRequest;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;

public class GetConversationsCommand extends Command<GetConversationsResponse> {

    private static final long serialVersionUID = 1L;

    private Timeframe timeframe;

    /**
     * Pivot-view data request; MediaConversationProxy later reads its range to rebuild the page
     * bounds of the answer.
     */
    private DataRequest request;

    public GetConversationsCommand() {
    }

    /**
     * The proxy builds this with the medianet session and the timeframe current at call time.
     */
    public GetConversationsCommand(SecureSession session, Timeframe timeframe, DataRequest request) {
        super(session);
        this.timeframe = timeframe;
        this.request = request;
    }

    public DataRequest getRequest() {
        return request;
    }

    public void setRequest(DataRequest request) {
        this.request = request;
    }

    public Timeframe getTimeframe() {
        return timeframe;
    }

    public void setTimeframe(Timeframe timeframe) {
        this.timeframe = timeframe;
    }


}
