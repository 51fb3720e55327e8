/*
 * Carries a request, made under a secure session, for the top conversations within a timeframe,
 * ordered by a given type and capped by a limit; the answer comes back as a
 * GetTopConversationsResponse.
 */
package rs.zendenix.icmynet.media.client.overview.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;

public class GetTopConversationsCommand extends Command<GetTopConversationsResponse> {

    private static final long serialVersionUID = 1L;

    private Timeframe timeframe;

    private Short orderByType;

    /**
     * Defaults to 10, and neither constructor changes it, so a caller wanting another cap must
     * call setLimit.
     */
    private int limit = 10;

    /**
     * Leaves the timeframe and order type null and the session unset.
     */
    public GetTopConversationsCommand() {
    }

    public GetTopConversationsCommand(SecureSession session, Timeframe timeframe, Short orderByType) {
        super(session);
        this.timeframe = timeframe;
        this.orderByType = orderByType;
    }

    public Timeframe getTimeframe() {
        return timeframe;
    }

    public void setTimeframe(Timeframe timeframe) {
        this.timeframe = timeframe;
    }

    public Short getOrderByType() {
        return orderByType;
    }

    public void setOrderByType(Short orderByType) {
        this.orderByType = orderByType;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

}
