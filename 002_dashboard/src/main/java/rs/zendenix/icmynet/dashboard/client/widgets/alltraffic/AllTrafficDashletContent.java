/*
 * Draws a dashboard tile that charts all traffic for the current timeframe, with one plot and one
 * legend item for each Content value. loadData sends a GetChartDataCommand and covers the chart
 * container with a glass panel. When the response arrives it fills the chart and legend. Clicking
 * a legend item or a plot fires a SwitchModuleEvent to the netflow module, carrying the pattern id
 * and the content type. Two handler registrations are kept in fields, so each new load removes the
 * previous load's render-end and plot-click handlers before adding its own. onResize only redraws
 * the chart; it does not fetch new data.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.alltraffic;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

import rs.zendenix.icmynet.dashboard.client.locale.DashboardMessages;
import rs.zendenix.icmynet.dashboard.client.widgets.ChartWrapper;
import rs.zendenix.icmynet.dashboard.client.widgets.Dashlet;
import rs.zendenix.icmynet.dashboard.client.widgets.DashletContent;
import rs.zendenix.icmynet.dashboard.client.widgets.DashletPropertiesFactory;
import rs.zendenix.icmynet.dashboard.client.widgets.LegendWidget;
import rs.zendenix.icmynet.dashboard.client.widgets.alltraffic.commands.GetChartDataCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.alltraffic.commands.GetChartDataResponse;
import rs.zendenix.icmynet.dashboard.client.widgets.resources.DashletBundle;
import rs.zendenix.icmynet.dashboard.shared.widget.alltraffic.AllTrafficData;
import rs.zendenix.icmynet.dashboard.shared.widget.DataSeriesKind;
import rs.zendenix.icmynet.model.netflow.DashboardScopeType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.event.ChartPlotClickEvent;
import rs.zendenix.icmynet.view.chart.event.RenderEndEvent;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.event.SwitchModuleEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.ui.util.ContentPresenter;

public class AllTrafficDashletContent extends DashletContent {

    /**
     * Resolved once, when the class loads, from the localized messages.
     */
    private static final String DASHLET_TITLE = DashboardMessages.instance.mainPanelAllTraffic();

    /**
     * Colour for each content type, looked up for both the plot series and its legend item, so the
     * two always match.
     */
    private static Map<Content, String> colorMap;

    static {
        colorMap = new HashMap<>();
        colorMap.put(Content.BYTES, "#45AFC4");
        colorMap.put(Content.PACKETS, "#D1B01B");
        colorMap.put(Content.FLOWS, "#7FD11B");
    }

    /**
     * Created once through GWT deferred binding and shared by every instance.
     */
    private static AllTrafficDashletContentUiBinder uiBinder = (AllTrafficDashletContentUiBinder) GWT.create(AllTrafficDashletContentUiBinder.class);
    @UiField
    HTMLPanel chartContainer;
    @UiField
    LegendWidget legend;
    private ChartWrapper chartWrapper;
    /**
     * Registration of the current plot-click handler; it is replaced after every render so only
     * one is active at a time.
     */
    private HandlerRegistration plotClickHandlerRegistration = null;
    /**
     * Render-end handler added by the latest load. The next load removes it before adding its own,
     * so handlers do not pile up across reloads.
     */
    private HandlerRegistration plotChartHandlerRegistration = null;

    public AllTrafficDashletContent() {
        // Must run first: it fills the @UiField chartContainer and legend that the next lines use.
        initWidget(uiBinder.createAndBindUi(AllTrafficDashletContent.this));
        chartWrapper = new ChartWrapper(false);
        chartContainer.add(chartWrapper);
        bindHandlers();
    }

    private void bindHandlers() {
        // Added once and kept for the widget's life. It lifts the glass panel after every render,
        // including the redraws that onResize starts after blocking.
        chartWrapper.addRenderEndHandler(new RenderEndEvent.Handler() {
            @Override
            public void onEnd(RenderEndEvent event) {
                GlassPanelManager.get(chartContainer).unblock();
            }
        });
    }

    private void loadDataAsync(final Dashlet.DashletDataLoadCallback callback) {
        GetChartDataCommand cmd = new GetChartDataCommand(Framework.getSession("dashboard"));
        // Read once and kept final so the later draw uses the same range the request asked for.
        final Timeframe timeframe = Framework.getState().getTimeframe();
        cmd.setStartDate(timeframe.getStart());
        cmd.setEndDate(timeframe.getEnd());
        // Unblocked in the finally block of the response, and again by the render-end handler once
        // drawing ends.
        GlassPanelManager.get(chartContainer).block();
        Framework.execute(cmd, new ServiceResponse<GetChartDataResponse>() {
            @Override
            public void onResponse(GetChartDataResponse result) {
                try {
                    chartWrapper.enter();
                    legend.clearLegend();
                    AllTrafficData data = result.getData();
                    // The callback is told whether data exists before the early return. On empty
                    // or null data the legend therefore stays cleared and nothing is plotted.
                    boolean noData = data == null || data.isEmpty();
                    callback.onDataLoadComplete(!noData);
                    if (noData) {
                        return;
                    }

                    // Captured final so every click handler made by this load jumps with this
                    // load's pattern id.
                    final long allTrafficPatternId = data.getAllTrafficPatternId();
                    for (Content contentType : Content.values()) {
                        XYDataset dataSet = data.getChartData().get(contentType);
                        String color = colorMap.get(contentType);
                        RenderProperties seriesProperties = DashletPropertiesFactory.createDataSeriesProperties(color, false);

                        // One properties object serves both the PLUS and MINUS series, so both
                        // directions of a content type draw in the same colour.
                        dataSet.putProperties(DataSeriesKind.PLUS, seriesProperties);
                        dataSet.putProperties(DataSeriesKind.MINUS, seriesProperties);

                        // Each content type gets its own plot, which is what lets a plot click
                        // identify a single dataset.
                        chartWrapper.addPlot().addDataset(dataSet);
                        // Each call adds a legend item and its click handler; the legend was
                        // cleared above.
                        addItemToLegendWidget(contentType, allTrafficPatternId, color);
                    }

                    chartWrapper.draw(timeframe);
                    // Removes both registrations left by the previous load before the new
                    // render-end handler is added.
                    removePlotClickHandler();
                    plotChartHandlerRegistration = chartWrapper.addRenderEndHandler(new RenderEndEvent.Handler() {
                        @Override
                        public void onEnd(RenderEndEvent event) {
                            // every render ends here (resizes too): one handler at a time
                            if (plotClickHandlerRegistration != null) {
                                plotClickHandlerRegistration.removeHandler();
                            }
                            plotClickHandlerRegistration = chartWrapper.addChartPlotClickHandler(new ChartPlotClickEvent.Handler() {
                                @Override
                                public void onClick(ChartPlotClickEvent event) {
                                    // The dataset key is cast to Content, so every dataset added
                                    // above must be keyed by its content type.
                                    Content contentTypeOfClickedPlot = (Content) event.getDataSet().getKey();
                                    performJump(contentTypeOfClickedPlot, allTrafficPatternId);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // Errors are reported as a MessageEvent instead of propagating. The finally
                    // block still lifts the glass panel after errors and empty data.
                    Framework.fireEvent(new MessageEvent(e));
                } finally {
                    GlassPanelManager.get(chartContainer).unblock();
                }
            }

            // The legend label is the throughput-unit text for the content type. The click handler
            // captures both the type and the pattern id, so it jumps the same way a plot click
            // does.
            private void addItemToLegendWidget(final Content contentType, final long allTrafficPatternId, String color) {
                String unitTroughput = ContentPresenter.asUnitThroughput(contentType);
                LegendWidget.Item legendItem = new LegendWidget.Item(unitTroughput, color);
                legend.addLegendItem(legendItem);
                legend.addLegendItemClickHandler(legendItem, new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        performJump(contentType, allTrafficPatternId);
                    }
                });
            }
        });
    }

    private void performJump(Content contentType, final long allTrafficPatternId) {
        // Every jump carries three string parameters: pattern id, content type name, and the
        // ALL_TRAFFIC scope.
        SwitchModuleEvent switchModuleEvent = new SwitchModuleEvent("dashboard", "netflow");
        switchModuleEvent.putSwitchParameter("patternId", String.valueOf(allTrafficPatternId));
        switchModuleEvent.putSwitchParameter("contentType", contentType.name());
        switchModuleEvent.putSwitchParameter("scopeType", DashboardScopeType.ALL_TRAFFIC.name());
        Framework.fireEvent(switchModuleEvent);
    }

    @Override
    public void onResize() {
        // Blocks, then redraws the data already loaded. The permanent render-end handler from
        // bindHandlers lifts the block again.
        GlassPanelManager.get(chartContainer).block();
        chartWrapper.redraw();
    }

    private void removePlotClickHandler() {
        if (plotClickHandlerRegistration != null) {
            plotClickHandlerRegistration.removeHandler();
        }
        if (plotChartHandlerRegistration != null) {
            plotChartHandlerRegistration.removeHandler();
        }
    }

    @Override
    public void loadData(Dashlet.DashletDataLoadCallback callback) {
        loadDataAsync(callback);
    }

    @Override
    public Widget getHeader() {
        // Bold title followed by a localized suffix in parentheses.
        return new HTML("<b>" + DASHLET_TITLE + "</b> (" + DashboardMessages.instance.mainPanelOutIn() + ")");
    }

    @Override
    public ImageResource getNoDataImage() {
        return DashletBundle.INSTANCE.allTrafficNoDataImage();
    }

    interface AllTrafficDashletContentUiBinder extends UiBinder<Widget, AllTrafficDashletContent> {
    }
}
