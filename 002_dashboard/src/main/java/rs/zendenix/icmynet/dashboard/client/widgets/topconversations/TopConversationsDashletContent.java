/*
 * Shows the top conversations for the current timeframe as a table; each row holds a conversation
 * label, a download bar and an upload bar. loadData stores its callback and sends a
 * GetConversationsStatisticsCommand. The response clears and rebuilds the FlexTable rows, sizes
 * the bars against a share of the container width, and recreates the legend. onResize reloads from
 * the server with the stored callback, because bar widths are worked out from the container width
 * at response time. Clicking a label jumps to that conversation in the netflow module; clicking a
 * legend item jumps to the conversations overview.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.topconversations;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.TextAlign;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.dashboard.client.locale.DashboardMessages;
import rs.zendenix.icmynet.dashboard.client.widgets.Dashlet;
import rs.zendenix.icmynet.dashboard.client.widgets.DashletContent;
import rs.zendenix.icmynet.dashboard.client.widgets.LegendWidget;
import rs.zendenix.icmynet.dashboard.client.widgets.topconversations.commands.GetConversationsStatisticsCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topconversations.commands.GetConversationsStatisticsResponse;
import rs.zendenix.icmynet.model.netflow.DashboardScopeType;
import rs.zendenix.icmynet.model.netflow.VolumeStatistics;
import rs.zendenix.icmynet.dashboard.client.widgets.topendusers.HorizontalBarWidget;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.commons.util.MetricsFormatter;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.event.SwitchModuleEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

public class TopConversationsDashletContent extends DashletContent {

    private static final String DASHLET_TITLE = DashboardMessages.instance.mainPanelTopConversations();
    private static final MetricsFormatter METRICS_FORMATTER = new MetricsFormatter(true);

    /**
     * Share of the container width that the bars of one row may take together. For example, a 500
     * px container gives int(500 * 0.42) = 210 px.
     */
    private static final double SCALE_FACTOR = 0.42;
    /**
     * Added to the widest bar when sizing a column. With MIN_COLUMN_WIDTH, a widest bar of 40
     * gives max(45, 60) = 60, and one of 100 gives 105.
     */
    private static final int BAR_COLUMN_PADDING = 5;
    private static final int MIN_COLUMN_WIDTH = 60;

    private static TopConversationsDashletContentUiBinder uiBinder = (TopConversationsDashletContentUiBinder) GWT.create(TopConversationsDashletContentUiBinder.class);
    /**
     * Used by both the bars and the legend items, so the legend colours match the bars.
     */
    private static final String UPLOAD_BAR_COLOR = "steelblue";
    private static final String DOWNLOAD_BAR_COLOR = "firebrick";

    @UiField
    CustomScrollPanel container;
    @UiField
    LegendWidget legend;
    /**
     * CSS class names from the UiBinder template, used for the table and its three cell kinds.
     */
    @UiField
    Style style;

    /**
     * One table reused across loads; each response removes all its rows before adding new ones.
     */
    private FlexTable flexTable;
    /**
     * Kept so onResize can reload with the callback given to the last loadData call.
     */
    private Dashlet.DashletDataLoadCallback dataDataLoadCallback;

    public TopConversationsDashletContent() {
        // Must run before prepareFlexTable, which reads the style field that this binding fills.
        initWidget(uiBinder.createAndBindUi(TopConversationsDashletContent.this));
        prepareFlexTable();
        container.add(flexTable);
    }

    private void prepareFlexTable() {
        flexTable = new FlexTable();
        flexTable.setWidth("100%");
        flexTable.setStyleName(style.flexTable());
    }

    private HorizontalBarWidget makeDownloadBar(String text, int width) {
        // Download text is left-aligned and upload text right-aligned, which sets the two bars in
        // adjacent columns apart.
        return new HorizontalBarWidget(text, width, DOWNLOAD_BAR_COLOR, TextAlign.LEFT);
    }

    private HorizontalBarWidget makeUploadBar(String text, int width) {
        return new HorizontalBarWidget(text, width, UPLOAD_BAR_COLOR, TextAlign.RIGHT);
    }

    @Override
    public void onResize() {
        // A full server reload, not just a relayout, because bar widths come from the container
        // width measured when the response arrives.
        loadData(dataDataLoadCallback);
    }

    @Override
    public void loadData(Dashlet.DashletDataLoadCallback callback) {
        this.dataDataLoadCallback = callback;
        loadDataAsync(dataDataLoadCallback);
    }

    private void loadDataAsync(final Dashlet.DashletDataLoadCallback callback) {
        GetConversationsStatisticsCommand cmd = new GetConversationsStatisticsCommand(Framework.getSession("dashboard"));
        Timeframe timeframe = Framework.getState().getTimeframe();
        cmd.setStartDate(timeframe.getStart());
        cmd.setEndDate(timeframe.getEnd());
        // Lifted in the finally block of the response, which also runs on error or empty data.
        GlassPanelManager.get(container).block();
        Framework.execute(cmd, new ServiceResponse<GetConversationsStatisticsResponse>() {

            @Override
            public void onResponse(final GetConversationsStatisticsResponse result) {
                try {
                    List<VolumeStatistics<String>> statsList = result.getStatistics();
                    // Rows are removed before the empty check, so an empty result leaves an empty
                    // table.
                    flexTable.removeAllRows();

                    boolean noData = statsList == null || statsList.isEmpty();
                    callback.onDataLoadComplete(!noData);
                    if (noData) {
                        return;
                    }

                    int rowCnt = 0;
                    // Measured now, so the widths reflect the container size at the moment the
                    // response arrives.
                    int totalWidth = calcTotalReservedWidth();
                    // Keyed by the statistics objects themselves; the loop below looks them up
                    // using the same instances from statsList.
                    Map<VolumeStatistics<String>, BarWidths> barWidths = calcBarWidths(statsList, totalWidth);

                    for (VolumeStatistics<String> stats : statsList) {
                        int uploadWidth = barWidths.get(stats).getUploadBarWidth();
                        int downloadBarWidth = barWidths.get(stats).getDownloadBarWidth();

                        HorizontalBarWidget downloadBar = makeDownloadBar(METRICS_FORMATTER.format(stats.getVolumeDownload().longValue()), downloadBarWidth);
                        HorizontalBarWidget uploadBar = makeUploadBar(METRICS_FORMATTER.format(stats.getVolumeUpload().longValue()), uploadWidth);
                        // An HTML widget is used because the escaped label contains span markup
                        // for the arrow, and it is typed as Label so a click handler can be
                        // attached.
                        Label conversationLabelWidget = new HTML(createConversationString(stats));

                        flexTable.setWidget(rowCnt, 0, conversationLabelWidget);
                        flexTable.setWidget(rowCnt, 1, downloadBar);
                        flexTable.setWidget(rowCnt, 2, uploadBar);

                        flexTable.getFlexCellFormatter().setStyleName(rowCnt, 0, style.conversationLabel());
                        flexTable.getFlexCellFormatter().setStyleName(rowCnt, 1, style.downloadBar());
                        flexTable.getFlexCellFormatter().setStyleName(rowCnt, 2, style.uploadBar());

                        // Runs for every row and recomputes the column-wide maximum each time, so
                        // every row gets identical column widths.
                        setFixedColumnWidth(rowCnt, barWidths);

                        conversationLabelWidget.addClickHandler(new ClickHandler() {
                            @Override
                            public void onClick(ClickEvent event) {
                                // The handler captures this response and this row, so each label
                                // jumps with its own conversation id and the response's
                                // all-traffic id.
                                performJumpToSpecificConversation(result.getAllTrafficId(), stats.getId());
                            }
                        });

                        rowCnt++;
                    }
                    // Legend items and handlers are made again on every load, including reloads
                    // triggered by resize.
                    legend.clearLegend();
                    // Legend clicks use the all-traffic id of this response.
                    insertLegendItems(result.getAllTrafficId());
                } catch (Exception e) {
                    Framework.fireEvent(new MessageEvent(e));
                } finally {
                    GlassPanelManager.get(container).unblock();
                    // Runs after unblocking on every path, including errors and empty data.
                    container.refresh();
                }
            }

            // The name is escaped first, so the separator "<=>" is matched in its escaped form,
            // and the only markup in the result is the inserted span. For example, "a:1 <=> b:2"
            // becomes "a:1 ⬌ b".
            private String createConversationString(VolumeStatistics<String> stats) {
                // Replace the "<=>" separator with an arrow symbol
                return SafeHtmlUtils.htmlEscape(stats.getDisplayName())
                        .replace("&lt;=&gt;", "<span style=\"font-size: 14px; line-height: 0%;\">\u2b0c</span>")
                        .replaceAll(":[^:]+$", ""); // Drop the last ':'-separated part
            }
        });
    }

    /**
     * Both legend items share one handler that jumps to the conversations overview rather than to
     * a single conversation.
     */
    private void insertLegendItems(final long allTrafficPatternId) {
        LegendWidget.Item downloadLegendItem = new LegendWidget.Item(DashboardMessages.instance.mainPanelDownload(), DOWNLOAD_BAR_COLOR);
        LegendWidget.Item uploadLegendItem = new LegendWidget.Item(DashboardMessages.instance.mainPanelUpload(), UPLOAD_BAR_COLOR);
        legend.addLegendItem(downloadLegendItem);
        legend.addLegendItem(uploadLegendItem);
        ClickHandler clickHandler = new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                performJumpToOverview(allTrafficPatternId);
            }
        };
        legend.addLegendItemClickHandler(downloadLegendItem, clickHandler);
        legend.addLegendItemClickHandler(uploadLegendItem, clickHandler);
    }

    private void performJumpToOverview(final long allTrafficPatternId) {
        SwitchModuleEvent switchModuleEvent = new SwitchModuleEvent("dashboard", "netflow");
        // The pattern id goes under the key "allTrafficPatternId", with the overview scope.
        switchModuleEvent.putSwitchParameter("allTrafficPatternId", String.valueOf(allTrafficPatternId));
        switchModuleEvent.putSwitchParameter("scopeType", DashboardScopeType.TOP_CONVERSATIONS_OVERVIEW.name());
        Framework.fireEvent(switchModuleEvent);
    }

    private void performJumpToSpecificConversation(final long allTrafficPatternId, String conversationKey) {
        SwitchModuleEvent switchModuleEvent = new SwitchModuleEvent("dashboard", "netflow");
        // The conversation key is the row's statistics id, paired with the all-traffic id and the
        // TOP_CONVERSATIONS scope.
        switchModuleEvent.putSwitchParameter("conversationKey", conversationKey);
        switchModuleEvent.putSwitchParameter("allTrafficPatternId", String.valueOf(allTrafficPatternId));
        switchModuleEvent.putSwitchParameter("scopeType", DashboardScopeType.TOP_CONVERSATIONS.name());
        Framework.fireEvent(switchModuleEvent);
    }

    private void setFixedColumnWidth(int rowCnt, Map<VolumeStatistics<String>, BarWidths> barWidths) {
        // Size bar columns to the widest bar so all rows line up
        flexTable.getFlexCellFormatter().getElement(rowCnt, 2).setAttribute("width", calcUploadColumnWidth(barWidths) + "px");
        flexTable.getFlexCellFormatter().getElement(rowCnt, 1).setAttribute("width", calcDownloadColumnWidth(barWidths) + "px");
    }

    protected int calcTotalReservedWidth() {
        // The cast truncates; a container with zero offset width, such as a hidden one, yields 0
        // and therefore zero-width bars.
        return (int) ((container.getOffsetWidth() * SCALE_FACTOR));
    }

    protected int calcDownloadColumnWidth(Map<VolumeStatistics<String>, BarWidths> barWidths) {
        // Starts at 0, so an empty map or all-zero bars still produce MIN_COLUMN_WIDTH.
        int maxWidth = 0;
        for (BarWidths widths : barWidths.values()) {
            int downloadBarWidth = widths.getDownloadBarWidth();
            if (downloadBarWidth > maxWidth) {
                maxWidth = downloadBarWidth;
            }
        }
        return Math.max(maxWidth + BAR_COLUMN_PADDING, MIN_COLUMN_WIDTH);
    }

    protected int calcUploadColumnWidth(Map<VolumeStatistics<String>, BarWidths> barWidths) {
        // Mirrors calcDownloadColumnWidth, using upload widths.
        int maxWidth = 0;
        for (BarWidths widths : barWidths.values()) {
            int uploadBarWidth = widths.getUploadBarWidth();
            if (uploadBarWidth > maxWidth) {
                maxWidth = uploadBarWidth;
            }
        }
        return Math.max(maxWidth + BAR_COLUMN_PADDING, MIN_COLUMN_WIDTH);
    }

    @Override
    public Widget getHeader() {
        return new HTML("<b>" + DASHLET_TITLE + "</b> (" + DashboardMessages.instance.mainPanelBytes() + ")");
    }

    /**
     * Scales every bar by the sum of the largest download and the largest upload, so a row's two
     * bars together never exceed the available width. Example: max download 300, max upload 100,
     * width 200; a row with download 150 and upload 50 gets bars of 75 and 25.
     */
    private Map<VolumeStatistics<String>, BarWidths> calcBarWidths(List<VolumeStatistics<String>> statsList, int totalAvailableWidth) {
        Map<VolumeStatistics<String>, BarWidths> barWidths = new HashMap<>();

        long maxDownload = 0;
        long maxUpload = 0;
        for (VolumeStatistics<String> stats : statsList) {
            if (stats.getVolumeDownload() > maxDownload) {
                maxDownload = stats.getVolumeDownload();
            }
            if (stats.getVolumeUpload() > maxUpload) {
                maxUpload = stats.getVolumeUpload();
            }
        }
        // If every volume is zero this is 0; the divisions below then give NaN, which the int cast
        // turns into 0, so all bars have zero width.
        long maxTotal = maxDownload + maxUpload;

        for (VolumeStatistics<String> stats : statsList) {
            final BarWidths barData = new BarWidths();
            // Multiplying by 1.0 makes the division floating-point, so a volume below maxTotal
            // does not truncate to 0 before it is scaled.
            int uploadBarWidth = (int) (1.0 * stats.getVolumeUpload() / maxTotal * totalAvailableWidth);
            int downloadBarWidth = (int) (1.0 * stats.getVolumeDownload() / maxTotal * totalAvailableWidth);
            barData.setUploadBarWidth(uploadBarWidth);
            barData.setDownloadBarWidth(downloadBarWidth);
            barWidths.put(stats, barData);
        }

        return barWidths;
    }

    interface Style extends CssResource {
        String uploadBar();

        String downloadBar();

        String conversationLabel();

        String flexTable();
    }

    interface TopConversationsDashletContentUiBinder extends UiBinder<Widget, TopConversationsDashletContent> {
    }

    /**
     * Pixel widths of one row's two bars, filled by calcBarWidths and read when the row and its
     * column widths are built.
     */
    class BarWidths {
        private int uploadBarWidth;
        private int downloadBarWidth;

        public int getUploadBarWidth() {
            return uploadBarWidth;
        }

        public void setUploadBarWidth(int uploadBarWidth) {
            this.uploadBarWidth = uploadBarWidth;
        }

        public int getDownloadBarWidth() {
            return downloadBarWidth;
        }

        public void setDownloadBarWidth(int downloadBarWidth) {
            this.downloadBarWidth = downloadBarWidth;
        }
    }

}
