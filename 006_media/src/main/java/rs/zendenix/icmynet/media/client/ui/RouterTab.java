/*
 * Builds a GWT tab that shows one exporter's view of the selected media conversation: the main
 * ExporterFlow beside the other flows the same exporter reported. It shows them three ways at
 * once: a path diagram, a time chart of one chosen metric, and a pivot table. refreshView takes
 * the active ExporterFlow from framework state, getConflicts fetches the exporter's other flows
 * and hops, and the response redraws the router view, the chart and the table. Across the three
 * views, index 0 is mainFlow and index i+1 is conflictingFlows.get(i), capped by displayLimit;
 * selectedFlow, content and timeframe are shared by all three. The tab is also the table's own
 * data proxy, so every requestPage(0) comes back through get.
 */
package rs.zendenix.icmynet.media.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HasHandlers;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import rs.zendenix.icmynet.chart.Chart;
import rs.zendenix.icmynet.chart.ClickType;
import rs.zendenix.icmynet.chart.SelectionType;
import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.axis.dynamics.AxisUnits;
import rs.zendenix.icmynet.chart.axis.dynamics.DateAxis;
import rs.zendenix.icmynet.chart.axis.dynamics.DecimalAxis;
import rs.zendenix.icmynet.chart.data.Dataset;
import rs.zendenix.icmynet.chart.data.DeltaXDatapoint;
import rs.zendenix.icmynet.chart.data.Series;
import rs.zendenix.icmynet.chart.event.ClipEvent;
import rs.zendenix.icmynet.chart.event.DataClickEvent;
import rs.zendenix.icmynet.chart.renderer.DatapointShapeType;
import rs.zendenix.icmynet.chart.renderer.GraphicalData;
import rs.zendenix.icmynet.chart.renderer.XYSampledLineRenderer;
import rs.zendenix.icmynet.media.client.chart.commands.GetConversationDataCommand;
import rs.zendenix.icmynet.media.client.chart.commands.GetConversationDataResponse;
import rs.zendenix.icmynet.media.client.raw.formatter.JitterFormatter;
import rs.zendenix.icmynet.media.client.raw.formatter.PercentFormatter;
import rs.zendenix.icmynet.media.client.raw.formatter.VolumeFormatter;
import rs.zendenix.icmynet.media.client.resources.PivotCss;
import rs.zendenix.icmynet.media.client.router.commands.GetRouterDataCommand;
import rs.zendenix.icmynet.media.client.router.commands.GetRouterDataResponse;
import rs.zendenix.icmynet.media.client.ui.selector.ContentSelectionEvent;
import rs.zendenix.icmynet.media.client.ui.selector.ContentSelector;
import rs.zendenix.icmynet.media.client.ui.selector.ConversationTime;
import rs.zendenix.icmynet.media.client.ui.selector.DirectionSelector;
import rs.zendenix.icmynet.media.client.ui.selector.HandlesContentSelection;
import rs.zendenix.icmynet.media.client.ui.status.EventActivityStatus;
import rs.zendenix.icmynet.media.client.view.common.graphics.GraphicalAttributes;
import rs.zendenix.icmynet.media.client.view.common.util.IntPoint;
import rs.zendenix.icmynet.media.client.view.conversation.Conversation;
import rs.zendenix.icmynet.media.client.view.conversation.ConversationNode;
import rs.zendenix.icmynet.media.client.view.conversation.ConversationView;
import rs.zendenix.icmynet.media.client.view.conversation.Device;
import rs.zendenix.icmynet.media.client.view.conversation.RouterViewData;
import rs.zendenix.icmynet.media.client.view.conversation.event.DeviceClickEvent;
import rs.zendenix.icmynet.media.client.view.conversation.event.DeviceClickHandler;
import rs.zendenix.icmynet.media.shared.Content;
import rs.zendenix.icmynet.media.shared.ConversationHop;
import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.media.shared.OperationType;
import rs.zendenix.icmynet.model.flow.Flow;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.model.media.MediaFlowType;
import rs.zendenix.icmynet.view.commons.display.severity.GroupSeverityDisplay;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;
import rs.zendenix.icmynet.view.commons.pivot.client.PagerRange;
import rs.zendenix.icmynet.view.commons.pivot.client.PivotTable;
import rs.zendenix.icmynet.view.commons.pivot.client.RowFormatter;
import rs.zendenix.icmynet.view.commons.pivot.client.cells.TextCell;
import rs.zendenix.icmynet.view.commons.pivot.client.cells.WidgetCell;
import rs.zendenix.icmynet.view.commons.pivot.client.css.DefaultPivotTableBundle;
import rs.zendenix.icmynet.view.commons.pivot.client.data.DataRequest;
import rs.zendenix.icmynet.view.commons.pivot.client.data.DataResponse;
import rs.zendenix.icmynet.view.commons.pivot.client.data.MainDataResponse;
import rs.zendenix.icmynet.view.commons.pivot.client.events.DataLoadedEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.LoadCompleteEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.LoadCompleteHandler;
import rs.zendenix.icmynet.view.commons.pivot.client.events.RowClickEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.RowClickHandler;
import rs.zendenix.icmynet.view.commons.pivot.client.events.RowDoubleClickEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.SortEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.SortHandler;
import rs.zendenix.icmynet.view.commons.pivot.client.proxy.PivotDataProxy;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.state.ItemSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.TimeSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;

/**
 * The composite is its own PivotDataProxy, so the table's rows always come from mainFlow plus the
 * visible part of conflictingFlows. It is also the ContentSelector's handler, so picking a metric
 * calls contentSelection.
 */
public class RouterTab extends Composite implements PivotDataProxy<ExporterFlow, String>, HandlesContentSelection {

    private static Binder uiBinder = GWT.create(Binder.class);

    interface Binder extends UiBinder<Widget, RouterTab> {
    }

    private static final int NORMAL_STROKE = 2;
    private static final int PRIMARY_STROKE = 3;
    private static final int BOLD_STROKE = 5;
    private static final double REDUCED_OPACITY = 0.60;
    /**
     * Default number of conflicting flows drawn in the router view and chart and listed in the
     * table, before the expand label is clicked.
     */
    private static final int DISPLAY_LIMIT = 10;

    @UiField
    DirectionSelector bidirectional;

    @UiField
    ContentSelector contSelector;

    @UiField
    ConversationTime timeSelector;

    /**
     * Provided fields (chart, routerView, table) are built by hand in the constructor, because
     * their constructors take sizes and configuration that the template cannot supply.
     */
    @UiField(provided = true)
    Chart chart;

    @UiField(provided = true)
    ConversationView routerView;

    @UiField(provided = true)
    PivotTable<ExporterFlow, String> table;

    /**
     * Shows "Show all N conversations" only while conflictingFlows holds more entries than
     * displayLimit. Clicking it lifts the limit to the full list size.
     */
    @UiField
    Label expand;

    /**
     * Refreshed after every table load so the scroll area matches the new row count.
     */
    @UiField
    CustomScrollPanel scroller;

    /**
     * Both axes share one base point and belong to the chart's only axis pair. The clip handler
     * reads xAxis back to get the user's selected time window.
     */
    private DateAxis xAxis;
    private DecimalAxis yAxis;

    /**
     * Active ExporterFlow taken from framework state. It is row 0 of the table, series 0 of the
     * chart, and the black link in the router view; it is null after clearView.
     */
    private ExporterFlow mainFlow;
    /**
     * Flows returned for the main flow's exporter, sorted in place by sortData. Only the first
     * displayLimit entries reach the diagram, the chart and the table.
     */
    private List<ExporterFlow> conflictingFlows;
    /**
     * Path hops from the same response, turned into ConversationNodes by drawRouter.
     */
    private List<ConversationHop> conflictingFlowsHops;
    /**
     * Reset to DISPLAY_LIMIT on each new response and each metric change, and raised to the full
     * list size by the expand label.
     */
    private int displayLimit = DISPLAY_LIMIT;
    /**
     * Index into conflictingFlows of the highlighted flow; null means the main flow is
     * highlighted. Chart series and table rows for this index sit at selectedFlow + 1.
     */
    private Integer selectedFlow;

    /**
     * Metric currently charted and tabulated. The operation bitmask decides which statistic
     * columns addColumns creates and whether sorting uses SUM or MAXIMUM. It starts as the same
     * Bytes entry that heads the Volume group.
     */
    private Content content = new Content("Bytes", MediaFlowType.CNTR_BYTES, OperationType.MINIMUM.code() | OperationType.AVERAGE.code() | OperationType.MAXIMUM.code()
            | OperationType.SUM.code(), "B");
    /**
     * Non-null only after a chart clip. It is passed to every getCalculated call, so table values
     * and sorting cover the clipped window instead of the whole flow.
     */
    private Timeframe timeframe;
    /**
     * Set by clearView so the next load-complete skips row styling and selection, then cleared by
     * that handler.
     */
    private boolean clearingView = false;
    /**
     * Chart x-limits and time selector range set through setTime. When both are null, drawChart
     * falls back to the framework's global timeframe.
     */
    private Date start;
    private Date end;

    /**
     * Order matters here. The provided widgets and the table formatter are built first, then the
     * UI is bound, and only then are handlers attached to the template fields that the binding
     * creates.
     */
    public RouterTab() {

        // Injects the pivot table stylesheet before any table is rendered, so the default-pivot
        // classes exist.
        DefaultPivotTableBundle.INSTANCE.css().ensureInjected();

        this.routerView = new ConversationView(1000, "SRC", "DST");
        this.chart = new Chart(1000, 240);
        // The origin sits at (70, 200) in the 1000 x 240 chart. The x axis runs 860 px right, to x
        // = 930, and the y axis runs 190 px up, to y = 10.
        final IntPoint BASEPOINT = new IntPoint(70, 200);
        this.xAxis = new DateAxis(BASEPOINT, "Time", 860, "");
        this.xAxis.setOrientation(AbstractAxis.AxisOrientation.HORIZONTAL_RIGHT);
        // Time values are far from zero, so the x range fits the flow times instead of stretching
        // back to time 0.
        this.xAxis.setIncludesZero(false);

        this.yAxis = new DecimalAxis(BASEPOINT, "", 190, "");
        this.yAxis.setOrientation(AbstractAxis.AxisOrientation.VERTICAL_UP);
        // The y axis keeps 5% headroom above the highest value and always starts at zero, so
        // series of different flows share a baseline.
        this.yAxis.setUpperPadding(0.05);
        this.yAxis.setIncludesZero(true);

        this.chart.addAxisPair(this.xAxis, this.yAxis);
        // Users drag a range along time only. The resulting ClipEvent narrows the analysis window.
        this.chart.setSelectionType(SelectionType.X_ONLY);
        // After a clip, the axis range holds the chosen window. It becomes the shared timeframe
        // and the selector's time. Reloading the table makes every metric cell recompute
        // getCalculated over that window.
        this.chart.addClipHandler((ClipEvent.Handler) new ClipEvent.Handler() {
            public void onSelect(final ClipEvent event) {
                timeframe = new Timeframe(new Date(xAxis.getRangeMin().longValue()), new Date(xAxis.getRangeMax().longValue()));
                setTime(timeframe.getStart(), timeframe.getEnd());
                table.requestPage(0);
            }
        });

        // Clicking another device in the path reloads the active conversation and switches this
        // tab to the flow that device exported.
        this.routerView.addDeviceClickHandler(new DeviceClickHandler() {
            @Override
            public void onClick(final DeviceClickEvent event) {
                final MediaConversation active_conversation = (MediaConversation) Framework.getState().getActiveItem(MediaConversation.class.getName());
                fetchAnotherRouter(active_conversation, event.getDevice().getAddress());
            }
        });

        this.table = new PivotTable<ExporterFlow, String>();
        // get ignores the requested page and returns every row. The page size only passes through
        // into the PagerRange that get rebuilds.
        this.table.setPageSize(0);
        final RowFormatter<ExporterFlow> formatter = new RowFormatter<ExporterFlow>();

        // The swatch matches the flow's chart colour. Rows whose exporter address is the same
        // object as mainFlow's get black, like series 0; other rows use their own hex colour with
        // '#', or 'none' when they have none. This cell needs mainFlow to be set.
        WidgetCell<ExporterFlow> widgetCell = (WidgetCell<ExporterFlow>)new WidgetCell<ExporterFlow>("color", "") {
            @Override
            public Widget getWidget(final ExporterFlow object) {
                String color = "none";
                if (object.getExporterAddress() == RouterTab.this.mainFlow.getExporterAddress()) {
                    color = "#000000";
                }
                else if (object.getColor() != null) {
                    color = "#" + object.getColor();
                }
                final Widget w = new SimplePanel();
                w.setSize("10px", "10px");
                w.getElement().getStyle().setBackgroundColor(color);
                return w;
            }
        };
        // The Info header spans two columns: this colour swatch and the alarms cell that follows.
        widgetCell.setHeaderCellGroup("Info", 2);
        formatter.addCell(widgetCell);

        widgetCell = (WidgetCell<ExporterFlow>)new WidgetCell<ExporterFlow>("alarms", "Alarms", "eventsTable-severity") {

            @Override
            public Widget getWidget(final ExporterFlow object) {
                // Eight severity counters start at 0, and the flow's stats are added slot by slot.
                // Stats must hold at least eight entries; with stats [2,0,1,...] the display gets
                // 2, 0, 1 and so on.
                final ArrayList<Integer> alarms = new ArrayList<Integer>();
                for (int i = 0; i < 8; ++i) {
                    alarms.add(new Integer(0));
                }
                if (object.getAlarmStats() != null) {
                    final List<Integer> stats = object.getAlarmStats();
                    for (int i = 0; i < alarms.size(); ++i) {
                        alarms.set(i, alarms.get(i) + stats.get(i));
                    }
                }
                return new GroupSeverityDisplay(alarms);
            }
        };
        formatter.addCell(widgetCell);

        widgetCell = (WidgetCell<ExporterFlow>)new WidgetCell<ExporterFlow>("status", "Occurrences") {
            @Override
            public Widget getWidget(final ExporterFlow object) {
                // Draws the row's own start–end span inside the main flow's start–end span, so
                // overlap with the main conversation is visible.
                return new EventActivityStatus(new Date(RouterTab.this.mainFlow.getStart()), new Date(RouterTab.this.mainFlow.getEnd()), new Date(object
                        .getStart()), new Date(object.getEnd()));
            }
        };
        // The Time header spans four columns: occurrences, begin, end and duration.
        widgetCell.setHeaderCellGroup("Time", 4);
        formatter.addCell(widgetCell);
        TextCell<ExporterFlow> cell = new TextCell<ExporterFlow>("begin", "Begin", "pivot-centered-cell") {
            public String getValue(final ExporterFlow object) {
                final Date start = new Date(object.getStart());
                // The pattern gives a short month name, day of month, and 24-hour time with
                // seconds.
                final DateTimeFormat format = DateTimeFormat.getFormat("MMM dd, HH:mm:ss");
                return format.format(start);
            }
        };
        formatter.addCell(cell);
        cell = new TextCell<ExporterFlow>("end", "End", "pivot-centered-cell") {
            public String getValue(final ExporterFlow object) {
                final Date end = new Date(object.getEnd());
                final DateTimeFormat format = DateTimeFormat.getFormat("MMM dd, HH:mm:ss");
                return format.format(end);
            }
        };
        formatter.addCell(cell);
        cell = new TextCell<ExporterFlow>("duration", "Duration", "pivot-number-cell") {
            public String getValue(final ExporterFlow object) {
                // The difference is in milliseconds and is divided down to whole seconds. A start
                // of 10000 and an end of 75500 gives 65, because the remaining 500 ms are dropped.
                final Long flowStart = object.getStart();
                final Long flowEnd = object.getEnd();
                if (flowStart == null || flowEnd == null) {
                    return "-";
                }
                return DurationFormatter.formatDuration((flowEnd - flowStart) / 1000L);
            }
        };
        formatter.addCell(cell);
        cell = new TextCell<ExporterFlow>("nbar", "NBAR") {
            public String getValue(final ExporterFlow object) {
                // Both null and the literal "unknown" are shown as "-".
                if (object.getNBAR() == null || object.getNBAR().equals("unknown")) {
                    return "-";
                }
                return object.getNBAR();
            }
        };
        // The Application header spans the NBAR column and the custom application column after it.
        cell.setHeaderCellGroup("Application", 2);
        formatter.addCell(cell);
        cell = new TextCell<ExporterFlow>("custom", "Custom") {
            public String getValue(final ExporterFlow object) {
                // Both null and the literal "none" are shown as "-".
                if (object.getApplication() == null || object.getApplication().equals("none")) {
                    return "-";
                }
                return object.getApplication();
            }
        };
        formatter.addCell(cell);
        cell = new TextCell<ExporterFlow>("srcip", "IP") {
            public String getValue(final ExporterFlow object) {
                return object.getSourceAddress().toString();
            }
        };
        // The Source header spans source IP and source port. Destination below is grouped the same
        // way.
        cell.setHeaderCellGroup("Source", 2);
        formatter.addCell(cell);
        cell = new TextCell<ExporterFlow>("srcport", "Port", "pivot-number-cell") {
            public String getValue(final ExporterFlow object) {
                // A mapped port name, when present, replaces the numeric port. Protocol and DSCP
                // follow the same rule.
                if (object.getSourcePortMapping() != null) {
                    return object.getSourcePortMapping();
                }
                return object.getSourcePort().toString();
            }
        };
        formatter.addCell(cell);
        cell = new TextCell<ExporterFlow>("dstip", "IP") {
            public String getValue(final ExporterFlow object) {
                return object.getDestinationAddress().toString();
            }
        };
        cell.setHeaderCellGroup("Destination", 2);
        formatter.addCell(cell);
        cell = new TextCell<ExporterFlow>("dstport", "Port", "pivot-number-cell") {
            public String getValue(final ExporterFlow object) {
                if (object.getDestinationPortMapping() != null) {
                    return object.getDestinationPortMapping();
                }
                return object.getDestinationPort().toString();
            }
        };
        formatter.addCell(cell);
        cell = new TextCell<ExporterFlow>("protocol", "Protocol", "pivot-number-cell") {
            public String getValue(final ExporterFlow object) {
                if (object.getProtocolMapping() != null) {
                    return object.getProtocolMapping();
                }
                return object.getProtocol().toString();
            }
        };
        formatter.addCell(cell);
        cell = new TextCell<ExporterFlow>("ssrc", "SSRC", "pivot-number-cell") {
            public String getValue(final ExporterFlow object) {
                // SSRC comes from the flow's common fields under the RTP_SSRC type. Flows without
                // it show "-".
                final Long ssrc = object.getCommon(MediaFlowType.RTP_SSRC.type());
                if (ssrc != null) {
                    return ssrc.toString();
                }
                return "-";
            }
        };
        formatter.addCell(cell);
        cell = new TextCell<ExporterFlow>("dscp", "DSCP", "pivot-number-cell") {
            public String getValue(final ExporterFlow object) {
                if (object.getDSCPMapping() != null) {
                    return object.getDSCPMapping();
                }
                return object.getDSCP() == null ? "-" : object.getDSCP().toString();
            }
        };
        formatter.addCell(cell);
        cell = new TextCell<ExporterFlow>("id", "ID", "pivot-number-cell") {
            public String getValue(final ExporterFlow object) {
                if (object.getConversationId() != null) {
                    return object.getConversationId().toString();
                }
                return "-";
            }
        };
        formatter.addCell(cell);

        // The loupe fires a SwitchTabEvent with argument 3 and this row's conversation id, so the
        // other tab can open that conversation.
        final WidgetCell<ExporterFlow> viewCell = new WidgetCell<ExporterFlow>("link", "View", "pivot-centered-cell") {
            public Widget getWidget(final ExporterFlow object) {
                final Image img = new Image(PivotCss.instance.loupe());
                img.setTitle("View this conversations");
                img.addClickHandler((ClickHandler) new ClickHandler() {
                    public void onClick(final ClickEvent event) {
                        final SwitchTabEvent switchTab = new SwitchTabEvent(3);
                        switchTab.setId(object.getConversationId());
                        Framework.fireEvent(switchTab);
                    }
                });
                return img;
            }
        };
        formatter.addCell(viewCell);

        // At this point the formatter holds exactly 17 fixed cells. addColumns appends the
        // metric-dependent ones, and removeCellsFrom(17) later strips only those.
        this.table.setMainRowFormatter(formatter);
        this.addColumns();
        // Table data requests now come back to get in this class.
        this.table.setDataProxy((PivotDataProxy) this);
        // Binding must follow the assignment of chart, routerView and table. Template fields such
        // as timeSelector, contSelector and expand are null until this call returns.
        this.initWidget(RouterTab.uiBinder.createAndBindUi(this));
        this.table.setStylePrimaryName("default-pivot");

        // Apply publishes the selector's range as a global TimeSelectionEvent. It does not change
        // this tab's start and end directly.
        this.timeSelector.getApplyCmd().addClickHandler((ClickHandler) new ClickHandler() {
            public void onClick(final ClickEvent event) {
                Framework.fireEvent(new TimeSelectionEvent(new Timeframe(RouterTab.this.timeSelector.getStart(), RouterTab.this.timeSelector.getEnd())));
            }
        });

        // volume
        List<Content> contentGroup = new ArrayList<Content>();
        // Each Content takes a label, a metric type, an OR of operation codes and an optional
        // unit. Bytes with MIN|AVG|MAX|SUM yields four statistic columns, while the unitless
        // Packets entry shows plain counts.
        contentGroup.add(new Content("Bytes", MediaFlowType.CNTR_BYTES, OperationType.MINIMUM.code() | OperationType.AVERAGE.code() | OperationType.MAXIMUM.code()
                | OperationType.SUM.code(), "B"));
        contentGroup.add(new Content("Packets", MediaFlowType.CNTR_PKTS, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM.code()
                | OperationType.SUM.code()));
        contentGroup.add(new Content("Media bytes", MediaFlowType.CNTR_MEDIA_BYTES, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM.code()
                | OperationType.SUM.code(), "B"));
        contentGroup.add(new Content("Media packets", MediaFlowType.CNTR_MEDIA_PKTS, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM.code()
                | OperationType.SUM.code()));
        contSelector.addContentGroup("Volume", contentGroup);

        // rate
        contentGroup = new ArrayList<Content>();
        // Rate metrics carry no SUM flag, so sorting them falls back to MAXIMUM. Byte rates are
        // multiplied by 8 in getSampleValue to match the "bps" unit.
        contentGroup.add(new Content("Bit rate", MediaFlowType.RATE_BYTES, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM.code(), "bps"));
        contentGroup.add(new Content("Media bit rate", MediaFlowType.RATE_MEDIA_BYTES, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM.code(), "bps"));
        contentGroup.add(new Content("Media packet rate", MediaFlowType.RATE_MEDIA_PKTS, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM.code(), "pps"));
        // Percentage metrics are divided by 100 for the chart and use PercentFormatter in the
        // table.
        contentGroup.add(new Content("Rate variation", MediaFlowType.RATE_VAR_MEDIA_PKTS, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM.code(), "%"));
        contSelector.addContentGroup("Rate", contentGroup);

        // packet loss
        contentGroup = new ArrayList<Content>();
        contentGroup.add(new Content("Loss events", MediaFlowType.TRANS_PKTS_LOSS_EVENTS, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM.code() | OperationType.SUM.code()));
        contentGroup.add(new Content("Packets lost", MediaFlowType.TRANS_PKTS_LOST, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM.code() | OperationType.SUM.code()));
        contentGroup.add(new Content("Packets dropped", MediaFlowType.CNTR_PKTS_DROPPED, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM.code() | OperationType.SUM.code()));
        contentGroup.add(new Content("Packets expected", MediaFlowType.TRANS_PKTS_EXPECT, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM.code() | OperationType.SUM.code()));
        contentGroup.add(new Content("Loss fraction", MediaFlowType.TRANS_PKTS_LOST_RATE, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM.code(), "%"));
        contSelector.addContentGroup("Loss", contentGroup);

        // delay/jitter
        contentGroup = new ArrayList<Content>();
        // Jitter comes in microseconds. drawChart switches the axis to MICRO and the unit to
        // seconds for these three types, and to MILI for RTT.
        contentGroup.add(new Content("Max jitter", MediaFlowType.RTP_JITTER_MAX, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM
                .code(), "us"));
        contentGroup.add(new Content("Avg jitter", MediaFlowType.RTP_JITTER, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM
                .code(), "us"));
        contentGroup.add(new Content("Min jitter", MediaFlowType.RTP_JITTER_MIN, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM
                .code(), "us"));
        contentGroup.add(new Content("RTT", MediaFlowType.TRANS_RTT, OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
                | OperationType.MAXIMUM
                .code(), "ms"));
        contSelector.addContentGroup("Delay", contentGroup);

        // Each pick in the selector calls contentSelection with the chosen Content.
        this.contSelector.setHandler((HandlesContentSelection) this);

        // Series 0 is the main flow, so it clears the selection; series k > 0 maps to
        // conflictingFlows index k − 1. Clicking series 3 selects conflictingFlows.get(2).
        this.chart.addDataClickHandler((DataClickEvent.Handler) new DataClickEvent.Handler() {
            public void onClick(final DataClickEvent event) {
                final int index = event.getSeriesIndex();
                if (index > 0) {
                    RouterTab.this.selectedFlow = index - 1;
                }
                else {
                    RouterTab.this.selectedFlow = null;
                }
                RouterTab.this.markSelection();
            }
        });
        // A row click first marks the row's link in the router view, then works out selectedFlow.
        // A row with the main flow's source and destination address objects clears it. Otherwise
        // the first conflicting flow with those same address objects, or the identical object, is
        // chosen. If nothing matches, the old selection stays.
        this.table.addRowClickHandler((RowClickHandler) new RowClickHandler() {

            public void onClick(final RowClickEvent event) {
                final ExporterFlow flowToMark = (ExporterFlow) event.getRowObject();
                RouterTab.this.routerView.markRouterViewLink(flowToMark);
                if (flowToMark != null && RouterTab.this.mainFlow != null && flowToMark.getSourceAddress() == RouterTab.this.mainFlow.getSourceAddress() && flowToMark
                        .getDestinationAddress() == RouterTab.this.mainFlow.getDestinationAddress()) {
                    RouterTab.this.selectedFlow = null;
                }
                else if (RouterTab.this.conflictingFlows != null && RouterTab.this.conflictingFlows.size() > 0) {
                    for (int index = 0; index < RouterTab.this.conflictingFlows.size(); ++index) {
                        final ExporterFlow flow = RouterTab.this.conflictingFlows.get(index);
                        if (flowToMark != null && flow != null && flowToMark.getSourceAddress() == flow.getSourceAddress() && flowToMark.getDestinationAddress() ==
                                flow
                                .getDestinationAddress()) {
                            RouterTab.this.selectedFlow = index;
                            break;
                        }
                        if (flow == flowToMark) {
                            RouterTab.this.selectedFlow = index;
                            break;
                        }
                    }
                }
                RouterTab.this.markSelection();
            }
        });

        // Row 0 is the main flow, which is already loaded, so only the tab switches. Any other row
        // first loads its conversation and makes its active item current.
        this.table.addRowDoubleClickHandler((RowDoubleClickEvent.Handler) new RowDoubleClickEvent.Handler() {
            public void onDoubleClick(final RowDoubleClickEvent event) {
                if (event.getRowIndex() > 0) {
                    RouterTab.this.fetchAnotherConversation((ExporterFlow) event.getRowObject());
                }
                else {
                    Framework.fireEvent(new SwitchTabEvent(3));
                }
            }
        });
        // Re-requesting page 0 makes get re-sort the visible rows by the column key in the new
        // request.
        this.table.addSortHandler((SortHandler) new SortHandler() {
            public void onSort(final SortEvent event) {
                RouterTab.this.table.requestPage(0);
            }
        });
        // Rebuilding the table drops row classes, so the main-row style and the selection
        // highlight are applied again after each load. The load that clearView triggers skips this
        // once.
        this.table.addLoadCompleteHandler((LoadCompleteHandler) new LoadCompleteHandler() {
            public void onLoadComplete(final LoadCompleteEvent event) {
                if (RouterTab.this.clearingView) {
                    RouterTab.this.clearingView = false;
                }
                else {
                    if (RouterTab.this.mainFlow != null) {
                        RouterTab.this.table.setRowClassName(0, "test-pivot-exporter-main", false, "Double click to see this conversation");
                    }
                    RouterTab.this.markSelection();
                }
                RouterTab.this.scroller.refresh();
            }
        });
        this.expand.addClickHandler((ClickHandler) new ClickHandler() {
            public void onClick(final ClickEvent event) {
                // Showing all flows changes what all three views contain, so each is redrawn. The
                // label is only visible when conflictingFlows is longer than the limit, so the
                // list is non-null here.
                RouterTab.this.displayLimit =
                        RouterTab.this.conflictingFlows.size();
                RouterTab.this.expand.setText("");
                RouterTab.this.expand.setVisible(false);
                RouterTab.this.drawRouter();
                RouterTab.this.drawChart();
                RouterTab.this.table.requestPage(0);
            }
        });
    }

    /**
     * Drops every piece of per-conversation state and empties all views. The flag is set first so
     * the load-complete event that follows requestPage(0) does no row styling.
     */
    public void clearView() {
        this.clearingView = true;
        this.start = null;
        this.end = null;

        this.mainFlow = null;
        // The lists are emptied in place, so later null checks pass but every size check sees
        // zero.
        if (this.conflictingFlows != null) {
            this.conflictingFlows.clear();
        }
        if (this.conflictingFlowsHops != null) {
            this.conflictingFlowsHops.clear();
        }
        this.selectedFlow = null;
        this.timeframe = null;

        this.bidirectional.getTitleLabel().setText("");
        this.timeSelector.clearTime();

        this.routerView.clear();
        this.expand.setText("");
        this.expand.setVisible(false);
        // drop the content-dependent columns that follow the 17 fixed ones
        this.table.getMainRowFormatter().removeCellsFrom(17);
        // Metric columns are rebuilt for the current content, which clearView keeps, on top of the
        // 17 fixed cells.
        this.addColumns();
        // With no flows the chart gets an empty dataset. Because start and end were just nulled,
        // the x limits come from the framework timeframe.
        this.drawChart();
        this.table.requestPage(0);
    }

    /**
     * Switches the tab to whichever ExporterFlow is active in framework state. withContent, when
     * non-null, is fired as a ContentSelectionEvent once the server answers. With no active flow,
     * only the title is cleared and the other views keep their contents.
     */
    public void refreshView(final Short withContent) {
        final Object appStateExporter = Framework.getState().getActiveItem(ExporterFlow.class.getName());
        if (appStateExporter != null) {
            this.mainFlow = (ExporterFlow) appStateExporter;
            // The chart and selector window starts as the main flow's own start–end span.
            this.setTime(new Date(this.mainFlow.getStart()), new Date(this.mainFlow.getEnd()));

            if (this.conflictingFlows != null) {
                this.conflictingFlows.clear();
            }
            // Old conflicts are emptied before the request, so markSelection and get see no stale
            // rows while it is pending.
            this.getConflicts(withContent);
        } else {
            this.bidirectional.getTitleLabel().setText("");
        }
    }

    /**
     * Builds the title line in the form NBAR/application, source:port >> destination:port
     * (protocol) - ID:n, Exporter: address, in: x, out: y. Each field uses a mapped name when
     * present. Interfaces fall back to "-" when null.
     */
    private String getConversationDescription() {
        if (this.mainFlow == null) {
            return "";
        }
        final StringBuffer buf = new StringBuffer("");
        buf.append(this.mainFlow.getNBAR());
        buf.append("/");
        buf.append(this.mainFlow.getApplication());
        buf.append(", ");
        buf.append(this.mainFlow.getSourceAddress());
        buf.append(":");
        buf.append((this.mainFlow.getSourcePortMapping() == null) ? this.mainFlow.getSourcePort().toString() : this.mainFlow.getSourcePortMapping());
        buf.append(" >> ");
        buf.append(this.mainFlow.getDestinationAddress());
        buf.append(":");
        buf.append((this.mainFlow.getDestinationPortMapping() != null) ? this.mainFlow.getDestinationPortMapping() : this.mainFlow.getDestinationPort().toString());
        buf.append(" (");
        buf.append((this.mainFlow.getProtocolMapping() != null) ? this.mainFlow.getProtocolMapping() : this.mainFlow.getProtocol().toString());
        buf.append(") - ID:");
        buf.append(this.mainFlow.getConversationId().toString());
        buf.append(", Exporter: ");
        buf.append(this.mainFlow.getExporterAddress());
        buf.append(", in: ");
        buf.append((this.mainFlow.getInterfaceInMapping() != null) ? this.mainFlow.getInterfaceInMapping() : this.mainFlow.getIn() == null ? "-" : this.mainFlow.getIn().toString());
        buf.append(", out: ");
        buf.append((this.mainFlow.getInterfaceOutMapping() != null) ? this.mainFlow.getInterfaceOutMapping() : this.mainFlow.getOut() == null ? "-" : this.mainFlow.getOut().toString());
        return buf.toString();
    }

    /**
     * Asks the medianet session for the exporter's flows related to mainFlow. The title shows
     * "loading..." until the response replaces it with the description.
     */
    private void getConflicts(final Short withContent) {
        if (this.mainFlow == null) {
            return;
        }
        final GetRouterDataCommand cmd =
                new GetRouterDataCommand(Framework.getSession("medianet"), this.mainFlow.getExporterAddress(), this.mainFlow);
        this.bidirectional.getTitleLabel().setText("loading...");
        Framework.execute(cmd, new ServiceResponse<GetRouterDataResponse>() {
            @Override
            public void onResponse(final GetRouterDataResponse result) {
                // The content event fires before the new lists are stored.
                if (withContent != null) {
                    Framework.fireEvent(new ContentSelectionEvent(withContent));
                }
                // Each response resets selection and limit and sorts the whole list before any
                // drawing. This way the largest flows fall inside the first DISPLAY_LIMIT entries
                // that the diagram, chart and table show.
                RouterTab.this.conflictingFlows = result.getList();
                RouterTab.this.conflictingFlowsHops = result.getHops();
                RouterTab.this.selectedFlow = null;
                RouterTab.this.displayLimit = DISPLAY_LIMIT;
                // The sort key is SUM when the metric has it and MAXIMUM otherwise, and dir −1
                // gives descending order. Bytes sorts by total bytes; Bit rate, which lacks SUM,
                // sorts by peak rate.
                RouterTab.this.sortData(RouterTab.this.content.getType(),
                        RouterTab.this.content.hasOperation(OperationType.SUM) ? OperationType.SUM : OperationType.MAXIMUM, -1);
                // Clearing the clip window makes table cells and later sorts use each flow's full
                // span.
                RouterTab.this.timeframe = null;
                RouterTab.this.drawRouter();
                RouterTab.this.drawChart();
                RouterTab.this.table.requestPage(0);
                RouterTab.this.bidirectional.getTitleLabel().setText(RouterTab.this.getConversationDescription());

                // Checked after displayLimit was reset, so the label appears when more than
                // DISPLAY_LIMIT flows came back.
                if (RouterTab.this.conflictingFlows != null && RouterTab.this.conflictingFlows.size() > RouterTab.this.displayLimit) {
                    RouterTab.this.expand.setText("Show all " + RouterTab.this.conflictingFlows.size() + " conversations");
                    RouterTab.this.expand.setVisible(true);
                }
                else {
                    RouterTab.this.expand.setText("");
                    RouterTab.this.expand.setVisible(false);
                }
            }
        });
    }

    /**
     * Sorts conflictingFlows in place by each flow's computed value for the given type and
     * operation over the current timeframe, multiplied by dir. A null value on either side
     * compares as equal.
     */
    private void sortData(final Short type, final OperationType op, final int dir) {
        if (this.conflictingFlows != null && this.conflictingFlows.size() > 0) {
            Collections.sort(this.conflictingFlows, (Comparator) new Comparator<ExporterFlow>() {
                public int compare(final ExporterFlow o1, final ExporterFlow o2) {
                    final Long val1 = o1.getCalculated(type, op, RouterTab.this.timeframe);
                    final Long val2 = o2.getCalculated(type, op, RouterTab.this.timeframe);
                    if (val1 == null || val2 == null) {
                        return 0;
                    }
                    return val1.compareTo(val2) * dir;
                }
            });
        }
    }

    /**
     * Rebuilds the path diagram in a fixed order. Endpoints come first, then the hops as the
     * primary conversation, then render. After that the exporter node is marked and the router
     * view gets the main flow in black plus up to displayLimit conflicting flows. An
     * IllegalStateException becomes a warning message instead of escaping.
     */
    private void drawRouter() {
        try {
            final String NEUTRAL_BACKGROUND_COLOR = "#F4F4F4";
            this.routerView.clear();
            // Source and destination endpoints share one neutral grey schema with a dark 1 px
            // outline and radius 10.
            final GraphicalAttributes endPointSchema =
                    new GraphicalAttributes("#F4F4F4").setStrokeColor("#333333").setStrokeWidth(1).setDeviceRadius(10);
            this.routerView.setSource(this.mainFlow.getSourceAddress().toString(), endPointSchema);
            this.routerView.setDestination(this.mainFlow.getDestinationAddress().toString(), endPointSchema);
            // Each hop gets its fill colour, a SELECTED schema with a 3 px stroke, and a ROUTER
            // schema with a coloured 2 px outline on the neutral background.
            if (this.conflictingFlowsHops != null && this.conflictingFlowsHops.size() > 0) {
                final ArrayList<ConversationNode> hops = new ArrayList<ConversationNode>();
                for (final ConversationHop hop : this.conflictingFlowsHops) {
                    final GraphicalAttributes ga = new GraphicalAttributes();
                    ga.setFillColor("#" + hop.getColor());
                    final GraphicalAttributes selectedGA = new GraphicalAttributes();
                    selectedGA.setStrokeWidth(3);
                    final GraphicalAttributes routerGA = new GraphicalAttributes();
                    routerGA.setStrokeColor("#" + hop.getColor());
                    routerGA.setFillColor("#F4F4F4");
                    routerGA.setStrokeWidth(2);
                    ga.setSchema("SELECTED", selectedGA).setSchema("ROUTER", routerGA);
                    // A missing inbound interface becomes −1, a missing outbound interface −2, and
                    // a missing TTL 0, so the node constructor always receives ints.
                    final ConversationNode cn =
                            new ConversationNode(hop.getIp(), hop.getInterfaceIn() == null ? -1 : hop.getInterfaceIn().intValue(), hop.getInterfaceOut() == null ? -2 : hop.getInterfaceOut().intValue(), hop.getTTL() == null ? 0 : hop.getTTL()
                                    .intValue(), ga);
                    hops.add(cn);
                }
                this.routerView.setPrimaryConversation(new Conversation((List) hops, true));
            }
            // Rendering the path must come before the exporter node is marked and the router view
            // data is attached to it.
            this.routerView.render();
            this.routerView.setSelectedNode(this.mainFlow.getExporterAddress().toString(), "", Device.MarkMode.ROUTER);
            this.routerView.setRouterViewDevice(this.mainFlow.getExporterAddress().toString());
            // The main flow is added first, so getRouterViewData().get(0) below is the main flow.
            this.routerView.addRouterViewData(this.mainFlow, "#000000");
            if (this.conflictingFlows != null && this.conflictingFlows.size() > 0) {
                // Uses the same cap as the chart and table, so the diagram shows the same subset.
                for (int i = 0; i < this.conflictingFlows.size() && i < this.displayLimit; ++i) {
                    final ExporterFlow flow = this.conflictingFlows.get(i);
                    this.routerView.addRouterViewData(flow);
                }
            }
            final ArrayList<RouterViewData> data = this.routerView.getRouterViewData();
            if (data.size() > 0) {
                this.routerView.setRouterViewSelectedConversation(data.get(0));
            }
            this.routerView.renderRouterView();
            // Uses the table's current rows, where row 0 is the main flow whenever mainFlow is
            // set.
            final List<ExporterFlow> tableData = this.table.getMainRowsData();
            if (tableData.size() > 0) {
                this.routerView.markRouterViewLink(tableData.get(0));
            }
        }
        catch (IllegalStateException e) {
            // The failure is reported through the framework message bus as a warning that carries
            // the exception.
            final MessageEvent error = new MessageEvent();
            error.setType(MessageType.WARNING);
            error.setMessage("InvalidStateException: " + e.getMessage());
            error.setThrowable((Throwable) e);
            Framework.fireEvent((GwtEvent) error);
        }
    }

    /**
     * Redraws the chart from scratch for the current content. It sets axis naming and scaling,
     * builds one series per flow (main first, then up to displayLimit conflicting flows), applies
     * x limits and renders. The series index therefore equals the flow's position in the complete
     * list, which the click handler and markSelection rely on.
     */
    private void drawChart() {
        // Any earlier clip is discarded, so a redraw starts from the full x range.
        this.chart.resetClip(false);
        this.chart.clearDatasets();
        this.yAxis.setName(this.content.getLabel());
        this.yAxis.setUnit(this.content.getUnits());

        // Jitter values are microseconds, so the axis takes the MICRO scale with "s" as the unit.
        // RTT gets MILI with "s".
        if (this.content.getType().equals(MediaFlowType.RTP_JITTER.type()) || this.content.getType().equals(MediaFlowType.RTP_JITTER_MIN.type()) || this
                .content
                .getType().equals(MediaFlowType.RTP_JITTER_MAX.type())) {
            this.yAxis.setAxisUnits(AxisUnits.MICRO);
            this.yAxis.setUnit("s");
        }
        else if (this.content.getType().equals(MediaFlowType.TRANS_RTT.type())) {
            this.yAxis.setAxisUnits(AxisUnits.MILI);
            this.yAxis.setUnit("s");
        }
        else if (this.content.getType().equals(MediaFlowType.RATE_VAR_MEDIA_PKTS.type()) || this.content.getType().equals(MediaFlowType.TRANS_PKTS_LOST_RATE.type())) {
            // Percentage metrics keep the "%" unit from content with no scale prefix.
            this.yAxis.setAxisUnits((AxisUnits) null);
        }
        else {
            this.yAxis.setAxisUnits(AxisUnits.PLAIN);
        }
        // Byte counters step ticks in powers of 1024; every other metric uses 1000.
        if (this.content.getType().equals(MediaFlowType.CNTR_BYTES.type()) || this.content.getType().equals(MediaFlowType.CNTR_MEDIA_BYTES.type())) {
            this.yAxis.setRoundingBase(1024);
        }
        else {
            this.yAxis.setRoundingBase(1000);
        }
        // POINT_ONLY clicks feed the DataClickEvent handler registered in the constructor.
        final Dataset dataset = new Dataset(this.xAxis, this.yAxis,
                new XYSampledLineRenderer(ClickType.POINT_ONLY));
        dataset.setBackgroundColor("#ececec");

        // The complete list repeats the row order of get before any table sort: main flow first,
        // then conflictingFlows up to displayLimit.
        final ArrayList<ExporterFlow> complete = new ArrayList<ExporterFlow>();
        if (this.mainFlow != null) {
            complete.add(this.mainFlow);
        }
        if (this.conflictingFlows != null && this.conflictingFlows.size() > 0) {
            for (int i = 0; i < this.conflictingFlows.size() && i < this.displayLimit; ++i) {
                complete.add(this.conflictingFlows.get(i));
            }
        }
        int index = 0;
        for (final ExporterFlow flow : complete) {
            final Series series = new Series();
            Long previousEnd = null;
            // Each sample becomes a datapoint spanning its time interval. Samples with no value,
            // and zero-length samples whose value is zero, are skipped.
            for (final Flow sample : flow.getSamples()) {
                final Long duration = sample.getFlowEnd() - sample.getFlowStart();
                final Number value = this.getSampleValue(sample, this.content.getType());
                if (value == null) {
                    continue;
                }
                if (duration == 0L && value.intValue() == 0) {
                    continue;
                }
                Date flowStart = null;
                final Date flowEnd = new Date(sample.getFlowEnd());
                // join samples separated by less than 5 seconds
                if (previousEnd != null && Math.abs(sample.getFlowStart() - previousEnd) < 5000L) {
                    // A sample that starts within 5 s of the previous end is pulled back to that
                    // end. With a previous end of 10000 and a sample from 13000 to 20000, the
                    // point starts at 10000 and is 10000 ms wide.
                    flowStart = new Date(previousEnd);
                }
                else {
                    flowStart = new Date(sample.getFlowStart());
                }
                // Only kept samples update previousEnd, so a skipped sample never anchors the next
                // join.
                previousEnd = sample.getFlowEnd();
                final DeltaXDatapoint point = new DeltaXDatapoint(flowStart, value, flowEnd.getTime() - flowStart.getTime());
                series.getDatapoints().add(point);
            }
            dataset.addSeries(series);
            // Series 0 is the main flow: black, opaque, 3 px. The others use their own colour
            // (black when null), 60% opacity and 2 px, the same values markSelection gives
            // unselected series.
            final String color = (index == 0) ? "000000" : flow.getColor();
            final GraphicalData gdata = dataset.getRenderer().getGraphicalData(index);
            gdata.setStrokeColor((color != null) ? ("#" + color) : "black");
            gdata.setStrokeOpacity((index == 0) ? 1.0 : 0.6);
            gdata.setStrokeWidth((index == 0) ? 3 : 2);
            gdata.setDataPointShape(DatapointShapeType.NONE);
            ++index;
        }
        this.chart.addDataset(dataset);

        // Limits are applied after the dataset is added. Without start and end, the framework
        // timeframe must be non-null.
        if (this.start != null && this.end != null) {
            this.xAxis.setLimits(this.start, this.end);
        }
        else {
            final Timeframe window = Framework.getState().getTimeframe();
            this.xAxis.setLimits(window.getStart(), window.getEnd());
        }
        this.chart.render();
    }

    /**
     * Reads one sample's value for the charted type and converts it to the chart's unit. Types not
     * listed here return the raw Long, which may be null.
     */
    private Number getSampleValue(final Flow sample, final Short type) {
        // Byte rates become bits per second: 1250 B/s becomes 10000 bps.
        if (type.equals(MediaFlowType.RATE_BYTES.type()) || type.equals(MediaFlowType.RATE_MEDIA_BYTES.type())) {
            Long value = sample.getLongFor(type);
            if (value != null) {
                value *= 8L;
            }
            return value;
        }
        // Percentage types are divided by 100 into a Double, so 1234 becomes 12.34; null stays
        // null.
        if (type.equals(MediaFlowType.RATE_VAR_MEDIA_PKTS.type()) || type.equals(MediaFlowType.TRANS_PKTS_LOST_RATE.type())) {
            final Long value = sample.getLongFor(type);
            if (value != null) {
                Double dblValue = new Double(value);
                dblValue /= 100.0;
                return dblValue;
            }
            return null;
        }
        return sample.getLongFor(type);
    }

    /**
     * Applies selectedFlow to the table and the chart. With no selection, row highlights are
     * removed. With a selection, the row holding that exact flow object is highlighted and its
     * router-view link is marked. In the chart the selected series, or series 0 when none, is
     * drawn at 5 px and full opacity and the rest at 2 px and 60%.
     */
    private void markSelection() {
        if (this.conflictingFlows != null && this.conflictingFlows.size() > 0) {
            if (this.selectedFlow == null) {
                // Row i+1 shows conflictingFlows.get(i), so rows 1..limit are cleared.
                for (int i = 0; i < this.conflictingFlows.size() && i < this.displayLimit; ++i) {
                    this.table.removeRowClassName(i + 1, "test-pivot-highlite", true);
                }
            }
            else if (this.selectedFlow != null) {
                // Rows are found by object identity from row 1, because get can re-sort the
                // visible rows. The row for a flow may not be selectedFlow + 1.
                final ExporterFlow toMark = this.conflictingFlows.get(this.selectedFlow);
                for (int i = 1; i < this.table.mainRowsList.size(); ++i) {
                    final ExporterFlow exporter = this.table.mainRowsList.get(i);
                    if (exporter == toMark) {
                        this.table.setRowClassName(i, "test-pivot-highlite", true, "Double click to see this conversation");
                        this.routerView.markRouterViewLink(exporter);
                        break;
                    }
                }
            }
        }
        // Chart series are not re-sorted by table clicks, so here the series index is always
        // selectedFlow + 1.
        int index = 0;
        if (this.selectedFlow != null) {
            index = this.selectedFlow + 1;
        }
        if (this.chart.getDatasets().size() > 0) {
            for (int i = 0; i < this.chart.getDatasets().get(0).getSeries().size(); ++i) {
                this.chart.getDatasets().get(0).getRenderer().getGraphicalData(i).setStrokeWidth((i == index) ? 5 : 2);
                this.chart.getDatasets().get(0).getRenderer().getGraphicalData(i).setStrokeOpacity((i == index) ? 1.0 : 0.6);
            }
            // Only the dataset is re-rendered, so axes and clip state stay as they are.
            this.chart.getDatasets().get(0).render();
        }
    }

    /**
     * Returns every table row at once. mainFlow comes first, then the first displayLimit
     * conflicting flows, optionally re-sorted by the requested column. The main flow stays at row
     * 0 whatever the sort. A DataLoadedEvent is fired on the supplied bus before the response is
     * returned.
     */
    public DataResponse<ExporterFlow> get(final DataRequest request, final HasHandlers eventBus) {
        final PagerRange range = request.getRange();
        DataResponse<ExporterFlow> resp = null;
        final ArrayList<ExporterFlow> withMain = new ArrayList<ExporterFlow>();
        if (this.mainFlow != null) {
            withMain.add(this.mainFlow);
        }

        if (this.conflictingFlows != null && this.conflictingFlows.size() > 0) {

            // Sorting works on this copy, so conflictingFlows, and with it the chart series order,
            // is left unchanged.
            final List<ExporterFlow> sortedData = new ArrayList<ExporterFlow>();
            for (int i = 0; i < this.conflictingFlows.size() && i < this.displayLimit; ++i) {
                sortedData.add(this.conflictingFlows.get(i));
            }

            // A sort direction of 0 means unsorted. Otherwise the direction multiplies each
            // comparison, so −1 gives descending order.
            if (request.getSortBy() != null && request.getSortDir() != 0) {
                final int dir = request.getSortDir();
                try {
                    // sort key has the form "P#<type>#<operation>"
                    final String[] split = request.getSortBy().split("#");
                    // Only metric columns have three parts. The interface keys split into two
                    // parts and leave the order unchanged, and a parse failure is swallowed with
                    // the same result.
                    if (split.length == 3) {
                        final Short t = Short.parseShort(split[1]);
                        final OperationType op = OperationType.valueOf(split[2]);
                        Collections.sort(sortedData, new Comparator<ExporterFlow>() {
                            public int compare(final ExporterFlow o1, final ExporterFlow o2) {
                                // Uses the same null-as-equal comparison and clip window as
                                // sortData.
                                final Long val1 = o1.getCalculated(t, op, RouterTab.this.timeframe);
                                final Long val2 = o2.getCalculated(t, op, RouterTab.this.timeframe);
                                if (val1 == null || val2 == null) {
                                    return 0;
                                }
                                return val1.compareTo(val2) * dir;
                            }
                        });
                    }
                }
                catch (Exception e) {}
            }
            withMain.addAll(sortedData);
        }

        // The total row count is the full list size, so the pager sees every row on one page.
        final PagerRange newRange = new PagerRange(range.getStart(), range.getPageSize(), withMain.size());
        resp = (DataResponse<ExporterFlow>) new MainDataResponse(withMain, newRange);
        eventBus.fireEvent(new DataLoadedEvent((DataResponse) resp));
        return resp;
    }

    /**
     * Rows have no sub-rows; this method returns null for every parent.
     */
    public DataResponse<String> getSubData(final ExporterFlow parent, final int rowIndex, final HasHandlers eventBus) {
        return null;
    }

    /**
     * Applies a new metric. The full conflict list is re-sorted descending, the display limit goes
     * back to the default, only the metric columns are rebuilt, and the chart and table are
     * redrawn. The expand label is then updated against the reset limit.
     */
    public void contentSelection(final Content selection) {
        this.content = selection;
        this.sortData(this.content.getType(), this.content.hasOperation(OperationType.SUM) ? OperationType.SUM : OperationType.MAXIMUM, -1);
        this.displayLimit = RouterTab.DISPLAY_LIMIT;
        // Cells from index 17 on are the metric and interface columns; the 17 fixed cells stay.
        this.table.getMainRowFormatter().removeCellsFrom(17);
        this.addColumns();
        this.drawChart();
        this.table.requestPage(0);
        if (this.conflictingFlows != null && this.conflictingFlows.size() > this.displayLimit) {
            this.expand.setText("Show all " + this.conflictingFlows.size() + " conversations");
            this.expand.setVisible(true);
        }
        else {
            this.expand.setText("");
            this.expand.setVisible(false);
        }
    }

    /**
     * Appends one sortable column per operation flagged in content, in OperationType declaration
     * order, each keyed "P#<type>#<op>" so get can parse it. If any were made, In and Out
     * interface columns go first under one header spanning all of them. Bytes gives 4 statistics +
     * 2 = a span of 6.
     */
    private void addColumns() {
        final ArrayList<TextCell<ExporterFlow>> cells = new ArrayList<TextCell<ExporterFlow>>();
        final Short type = this.content.getType();
        final String units = this.content.getUnits();
        for (final OperationType op : OperationType.values()) {
            if (this.content.hasOperation(op)) {
                // type, units and op are captured final per cell, so each cell keeps the metric it
                // was built for until removeCellsFrom drops it.
                final TextCell<ExporterFlow> cell = new TextCell<ExporterFlow>("P#" + type.toString() + "#" + op.name(), OperationType.label(op), "pivot-number-cell")
                {
                    public String getValue(final ExporterFlow object) {
                        // Picks a formatter by metric. Jitter and RTT use JitterFormatter with the
                        // content unit, byte counters use VolumeFormatter on base 1024,
                        // percentages use PercentFormatter, and everything else uses
                        // VolumeFormatter on its default base.
                        if (type.shortValue() == MediaFlowType.RTP_JITTER.type() || type.shortValue() == MediaFlowType.RTP_JITTER_MIN.type() || type.shortValue() == MediaFlowType.RTP_JITTER_MAX
                                .type() ||
                                type.shortValue() == MediaFlowType.TRANS_RTT.type()) {
                            return JitterFormatter.format(object.getCalculated(type, op, RouterTab.this.timeframe), units);
                        }
                        if (type.shortValue() == MediaFlowType.CNTR_BYTES.type() || type.shortValue() == MediaFlowType.CNTR_MEDIA_BYTES.type()) {
                            return VolumeFormatter.format(object.getCalculated(type, op, RouterTab.this.timeframe), units, 1024.0);
                        }
                        if (type.shortValue() == MediaFlowType.TRANS_PKTS_LOST_RATE.type() || type.shortValue() == MediaFlowType.RATE_VAR_MEDIA_PKTS.type()) {
                            return PercentFormatter.format(object.getCalculated(type, op, RouterTab.this.timeframe));
                        }
                        return VolumeFormatter.format(object.getCalculated(type, op, RouterTab.this.timeframe), units);
                    }
                };
                cell.setSortable(true);
                cells.add(cell);
            }
        }
        if (cells.size() > 0) {
            // Interface cells are not marked sortable, and their two-part keys would be ignored by
            // get anyway.
            TextCell<ExporterFlow> cell = new TextCell<ExporterFlow>("P#" + MediaFlowType.INPUT_SNMP.name(), "In", "pivot-centered-cell") {
                public String getValue(final ExporterFlow object) {
                    if (object.getInterfaceInMapping() != null) {
                        return object.getInterfaceInMapping();
                    }
                    return object.getIn() == null ? "-" : object.getIn().toString();
                }
            };
            // The header label is the metric name followed by " >> ", spanning In, Out and every
            // statistic cell.
            cell.setHeaderCellGroup(this.content.getLabel() + " >> ", cells.size() + 2);
            this.table.getMainRowFormatter().addCell(cell);
            cell = new TextCell<ExporterFlow>("P#" + MediaFlowType.OUTPUT_SNMP.name(), "Out", "pivot-centered-cell") {
                public String getValue(final ExporterFlow object) {
                    if (object.getInterfaceOutMapping() != null) {
                        return object.getInterfaceOutMapping();
                    }
                    return object.getOut() == null ? "-" : object.getOut().toString();
                }
            };
            this.table.getMainRowFormatter().addCell(cell);
            for (final TextCell<ExporterFlow> aCell : cells) {
                this.table.getMainRowFormatter().addCell(aCell);
            }
        }
    }

    /**
     * Reloads the parent conversation and picks the exporter whose address string equals the
     * clicked device address. It fires ItemSelectionEvent before refreshView, because refreshView
     * reads the active ExporterFlow back from framework state. If no exporter matches, nothing
     * changes; parent must be non-null.
     */
    public void fetchAnotherRouter(final MediaConversation parent, final String exporterAddress) {
        final GetConversationDataCommand cmd = new GetConversationDataCommand(Framework.getSession("medianet"), parent.getId());
        Framework.execute(cmd, new ServiceResponse<GetConversationDataResponse>() {
            @Override
            public void onResponse(final GetConversationDataResponse result) {
                final List<ExporterFlow> list = result.getExporters();
                for (final ExporterFlow ef : list) {
                    if (ef.getExporterAddress().toString().equals(exporterAddress)) {
                        Framework.fireEvent((GwtEvent) new ItemSelectionEvent(ef));
                        RouterTab.this.refreshView((Short) null);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Loads the conversation of a conflicting flow and makes its active item current. It then
     * fires SwitchTabEvent with argument 3, as the row-0 double click does.
     */
    public void fetchAnotherConversation(final ExporterFlow flow) {
        final Long convId = flow.getConversationId();
        final GetConversationDataCommand cmd = new GetConversationDataCommand(Framework.getSession("medianet"), convId);
        Framework.execute(cmd, new ServiceResponse<GetConversationDataResponse>() {
            @Override
            public void onResponse(final GetConversationDataResponse result) {
                Framework.fireEvent((GwtEvent) new ItemSelectionEvent(result.getActive()));
                Framework.fireEvent(new SwitchTabEvent(3));
            }
        });
    }

    /**
     * Stores the window used for the chart's x limits and mirrors it into the time selector. It
     * does not redraw the chart itself.
     */
    private void setTime(final Date start, final Date end) {
        this.start = start;
        this.end = end;
        this.timeSelector.setTime(this.start, this.end);
    }
}
