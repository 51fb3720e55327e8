/*
 * Supplies the pivot table of raw conversations with data: main rows come from a
 * GetConversationsCommand and the sub-rows of one conversation from a GetConversationDataCommand.
 * Both methods send their command through Framework.execute and return null at once, and the
 * results arrive later as DataLoadedEvents fired on the event bus passed in. When a RawTab is
 * given, each main-row answer also updates its name mappings. Filter errors are raised as warning
 * messages before the page is delivered.
 */
package rs.zendenix.icmynet.media.client.raw.communication;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HasHandlers;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.media.client.chart.commands.GetConversationDataCommand;
import rs.zendenix.icmynet.media.client.chart.commands.GetConversationDataResponse;
import rs.zendenix.icmynet.media.client.raw.commands.GetConversationsCommand;
import rs.zendenix.icmynet.media.client.raw.commands.GetConversationsResponse;
import rs.zendenix.icmynet.media.client.ui.RawTab;
import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.view.commons.pivot.client.PagerRange;
import rs.zendenix.icmynet.view.commons.pivot.client.data.DataRequest;
import rs.zendenix.icmynet.view.commons.pivot.client.data.DataResponse;
import rs.zendenix.icmynet.view.commons.pivot.client.data.MainDataResponse;
import rs.zendenix.icmynet.view.commons.pivot.client.data.SubrowDataResponse;
import rs.zendenix.icmynet.view.commons.pivot.client.events.DataLoadedEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.proxy.PivotDataProxy;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

public class MediaConversationProxy implements PivotDataProxy<MediaConversation, ExporterFlow> {

    private RawTab tab;

    /**
     * Without a tab, the name mappings from responses are dropped.
     */
    public MediaConversationProxy() {
    }

    public MediaConversationProxy(RawTab tab) {
        this.tab = tab;
    }

    @Override
    public DataResponse<MediaConversation> get(final DataRequest request, final HasHandlers eventBus) {

        // The session and timeframe are read when get is called, so a later change of the global
        // timeframe affects only the next request.
        GetConversationsCommand cmd = new GetConversationsCommand(Framework.getSession("medianet"), Framework.getState()
                .getTimeframe(), request);

        Framework.execute(cmd, new ServiceResponse<GetConversationsResponse>() {

            @Override
            public void onResponse(GetConversationsResponse result) {

                // Warnings are fired first, each error as its own message, even when the page is
                // empty.
                if (result.getFilterErrors() != null) {
                    for (String error : result.getFilterErrors()) {
                        Framework.fireEvent(new MessageEvent(MessageType.WARNING, error));
                    }
                }

                List<MediaConversation> list = result.getConversations();
                if (tab != null) {
                    tab.setNameMappings(result.getMap());
                }
                PagerRange range = request.getRange();
                // A null list means no rows: an empty page is sent with total 0, keeping the
                // requested start and page size, so the view still gets an event.
                if (list == null) {
                    PagerRange emptyRange = new PagerRange(range.getStart(), range.getPageSize(), 0);
                    eventBus.fireEvent(new DataLoadedEvent(new MainDataResponse<MediaConversation>(
                            new ArrayList<MediaConversation>(), emptyRange)));
                    return;
                } else {
                    PagerRange newRange = new PagerRange(range.getStart(), range.getPageSize(), result.getTotalLength());
                    DataResponse<MediaConversation> resp = new MainDataResponse<MediaConversation>(
                            result.getConversations(), newRange);
                    eventBus.fireEvent(new DataLoadedEvent(resp));
                }
            }
        });

        // The data is not returned here; it reaches the caller only through the DataLoadedEvent.
        return null;
    }

    @Override
    public DataResponse<ExporterFlow> getSubData(MediaConversation parent, final int rowIndex, final HasHandlers eventBus) {

        // The parent must be non-null, since its id is read right away.
        GetConversationDataCommand cmd = new GetConversationDataCommand(Framework.getSession("medianet"), parent.getId());

        Framework.execute(cmd, new ServiceResponse<GetConversationDataResponse>() {

            @Override
            public void onResponse(GetConversationDataResponse result) {
                List<ExporterFlow> list = result.getExporters();
                // The rowIndex travels with the exporter list, so the receiver can tell which main
                // row these sub-rows belong to; the list is passed on even if it is null.
                SubrowDataResponse<ExporterFlow> resp = new SubrowDataResponse<ExporterFlow>(list, rowIndex);
                eventBus.fireEvent(new DataLoadedEvent(resp));
            }
        });

        return null;
    }

}
