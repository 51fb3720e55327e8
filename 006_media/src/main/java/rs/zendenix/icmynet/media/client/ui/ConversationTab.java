/*
 * Shows one media conversation as a path diagram of the exporters it crossed, a time chart of one
 * chosen metric per exporter, a pivot table of per-exporter statistics and the alarms raised for
 * it, with the reverse direction optionally shown beside it. Server responses, from getExporters
 * for the active direction and from the direction control for the reverse one, store the flows in
 * fields. Each response then runs the same redraw: drop the metric columns past the first four,
 * addColumns, drawConversation, drawChart and table.requestPage(0). The table pulls its rows back
 * through get, which pairs active and reverse exporters by address. Clicks on the diagram, chart
 * or table set selectedExporter and call markSelection, which highlights that exporter in every
 * view.
 */
package rs.zendenix.icmynet.media.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HasHandlers;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import rs.zendenix.icmynet.chart.Chart;
import rs.zendenix.icmynet.chart.ClickType;
import rs.zendenix.icmynet.chart.SelectionType;
import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.axis.AxisPair;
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
import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.media.client.chart.commands.GetConversationDataCommand;
import rs.zendenix.icmynet.media.client.chart.commands.GetConversationDataResponse;
import rs.zendenix.icmynet.media.client.chart.commands.GetReverseConversationCommand;
import rs.zendenix.icmynet.media.client.chart.commands.GetReverseConversationResponse;
import rs.zendenix.icmynet.media.client.raw.formatter.JitterFormatter;
import rs.zendenix.icmynet.media.client.raw.formatter.PercentFormatter;
import rs.zendenix.icmynet.media.client.raw.formatter.VolumeFormatter;
import rs.zendenix.icmynet.media.client.resources.PivotCss;
import rs.zendenix.icmynet.media.client.ui.selector.ContentSelectionEvent;
import rs.zendenix.icmynet.media.client.ui.selector.ContentSelector;
import rs.zendenix.icmynet.media.client.ui.selector.ConversationTime;
import rs.zendenix.icmynet.media.client.ui.selector.DirectionSelector;
import rs.zendenix.icmynet.media.client.ui.selector.HandlesContentSelection;
import rs.zendenix.icmynet.media.client.view.common.graphics.GraphicalAttributes;
import rs.zendenix.icmynet.media.client.view.common.util.IntPoint;
import rs.zendenix.icmynet.media.client.view.conversation.Conversation;
import rs.zendenix.icmynet.media.client.view.conversation.ConversationNode;
import rs.zendenix.icmynet.media.client.view.conversation.ConversationView;
import rs.zendenix.icmynet.media.client.view.conversation.Device;
import rs.zendenix.icmynet.media.client.view.conversation.event.DeviceClickEvent;
import rs.zendenix.icmynet.media.client.view.conversation.event.DeviceClickHandler;
import rs.zendenix.icmynet.media.client.view.conversation.event.DeviceDoubleClickEvent;
import rs.zendenix.icmynet.media.client.view.conversation.event.RadiusAnimationCompleteEvent;
import rs.zendenix.icmynet.media.shared.BidirectionalFlow;
import rs.zendenix.icmynet.media.shared.Content;
import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.media.shared.MapCategory;
import rs.zendenix.icmynet.media.shared.MapKey;
import rs.zendenix.icmynet.media.shared.OperationType;
import rs.zendenix.icmynet.media.shared.conversation.AlarmDetails;
import rs.zendenix.icmynet.media.shared.conversation.ConversationAlarmDetails;
import rs.zendenix.icmynet.media.shared.conversation.ValueThreshold;
import rs.zendenix.icmynet.model.flow.Flow;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.model.media.MediaFlowType;
import rs.zendenix.icmynet.view.commons.display.severity.EventLevels;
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
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.state.ItemSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.TimeSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;

/**
 * Serves as the table's data proxy and as the content selector's handler, so the fields below are
 * read both by table requests and by selector callbacks.
 */
public class ConversationTab extends Composite implements
		PivotDataProxy<BidirectionalFlow, String>, HandlesContentSelection {

	interface Binder extends UiBinder<Widget, ConversationTab> {
	}

	private static Binder uiBinder = GWT.create(Binder.class);

	private static final int NORMAL_STROKE = 2;
	private static final int BOLD_STROKE = 5;
	private static final double REDUCED_OPACITY = 0.6;
	
	private final String DOUBLE_CLICK_TOOLTP = "Double click to see this exporter";

	/**
	 * Fields marked provided are built in the constructor before createAndBindUi; the others are
	 * created by the binder and can be used only after that call.
	 */
	@UiField(provided = true)
	DirectionSelector bidirectional;

	@UiField(provided = true)
	ConversationView conversation;

	@UiField
	ContentSelector contSelector;

	@UiField
	ConversationTime timeSelector;

	@UiField(provided = true)
	Chart chart;

	@UiField
	CustomScrollPanel scroller;

	@UiField
	SimplePanel activeAlarmsPanel;
	@UiField
	FlexTable  activeAlarmsTable;

	@UiField
	SimplePanel reverseAlarmsPanel;
	@UiField
	FlexTable  reverseAlarmsTable;

	@UiField(provided = true)
	PivotTable<BidirectionalFlow, String> table;

	
	/**
	 * Class names that setAlarmDetails applies to the header and item cells of both alarm tables.
	 */
	interface Style extends CssResource {
		String alarm_heading();
		String alarm_item();
	}

	@UiField Style style;

	/**
	 * Metric shown in the chart and columns, starting as the same Bytes entry that heads the
	 * Volume group; contentSelection replaces it. The OR of operation codes is the set of
	 * statistic columns that addColumns builds for it.
	 */
	private Content content = new Content("Bytes",
			MediaFlowType.CNTR_BYTES, OperationType.MINIMUM.code()
					| OperationType.AVERAGE.code()
					| OperationType.MAXIMUM.code()
					| OperationType.SUM.code(),
					"B");
	/**
	 * The active and reverse value axes share this one time axis, so both charts always cover the
	 * same time range.
	 */
	private DateAxis xAxis;
	private DecimalAxis yAxis;
	private DecimalAxis yReverseAxis;

	/**
	 * Active direction state. The exporter list order is also the series order in chart dataset 0
	 * and the order markSelection walks to match series with exporters.
	 */
	private MediaConversation active;
	private List<ExporterFlow> activeExporters;
	private ConversationAlarmDetails activeAlarmDetails;

	/**
	 * Reverse direction state, fetched the first time the direction control is used for a loaded
	 * conversation. Exporters are keyed by address so get can pair each one with its active
	 * counterpart.
	 */
	private MediaConversation reverse;
	private HashMap<IPAddress, ExporterFlow> reverseExporters;
	private ConversationAlarmDetails reverseAlarmDetails;

	/**
	 * Exporter address to series index in the reverse dataset. It is needed because reverse series
	 * follow HashMap iteration order rather than a list, and drawChart rebuilds it on every draw.
	 */
	private HashMap<String, Integer> reverseIndexMap = new HashMap<String, Integer>();

	/**
	 * Port and protocol names from server responses; getConversationDescription uses them in place
	 * of raw numbers when present.
	 */
	private HashMap<MapKey, String> nameMap = new HashMap<MapKey, String>();

	/**
	 * Address string of the exporter highlighted in every view; null makes markSelection return
	 * without changing anything.
	 */
	private String selectedExporter;
	/**
	 * Window passed to getCalculated for table values and sort keys; set from the data response
	 * and replaced when a range is clipped on the chart.
	 */
	private Timeframe timeframe;
	private BidirectionalFlow selectedBidirFlow;
	
	/**
	 * Displayed range of the chart x axis, the time selector and the threshold lines; adjustTime
	 * widens it and setTime replaces it.
	 */
	private Date start;
	private Date end;

	/**
	 * Builds every widget and wires all handlers but loads nothing, so the requestPage call made
	 * here yields an empty table until refreshView supplies a conversation.
	 */
	public ConversationTab() {

		DefaultPivotTableBundle.INSTANCE.css().ensureInjected();

		bidirectional = new DirectionSelector();

		conversation = new ConversationView(1000, "SRC", "DST");
		conversation.setLaneHeight(50);

		chart = new Chart(1000, 240);
		// The reverse axis origin sits 240 below the active one, which matches the 240 that
		// drawChart adds to the chart height when the reverse dataset is drawn.
		IntPoint BASEPOINT = new IntPoint(70, 200);
		IntPoint REVERSEPOINT = new IntPoint(70, 440);

		xAxis = new DateAxis(BASEPOINT, "Time", 860, "");
		xAxis.setOrientation(AbstractAxis.AxisOrientation.HORIZONTAL_RIGHT);
		// The time axis must not stretch back to zero time, while both value axes keep zero in
		// range so lines are plotted from a zero baseline.
		xAxis.setIncludesZero(false);

		yAxis = new DecimalAxis(BASEPOINT, "", 190, "");
		yAxis.setOrientation(AbstractAxis.AxisOrientation.VERTICAL_UP);
		yAxis.setUpperPadding(0.05);
		yAxis.setIncludesZero(true);

		yReverseAxis = new DecimalAxis(REVERSEPOINT, "", 190, "");
		yReverseAxis.setOrientation(AbstractAxis.AxisOrientation.VERTICAL_UP);
		yReverseAxis.setIncludesZero(true);

		chart.addAxisPair(new AxisPair(xAxis, yAxis));
		chart.addAxisPair(new AxisPair(xAxis, yReverseAxis));

		// Restricting selection to x makes a drag select a time span, which the clip handler below
		// turns into the new range.
		chart.setSelectionType(SelectionType.X_ONLY);
		chart.addDataClickHandler(new DataClickEvent.Handler() {

			@Override
			public void onClick(DataClickEvent event) {
				// Dataset 0 is the active direction. Series indices at or past the exporter count
				// belong to threshold lines and leave the selection unchanged. For dataset 1 the
				// clicked index is mapped back to an address by scanning reverseIndexMap.
				if (event.getDatasetIndex() == 0) {
					int index = event.getSeriesIndex();
					if ( index < activeExporters.size()) {
					selectedExporter = activeExporters.get(index)
							.getExporterAddress().toString();
					}
				} else {
					for (String exporterAddress : reverseIndexMap.keySet()) {
						Integer index = reverseIndexMap.get(exporterAddress);
						if (index.intValue() == event.getSeriesIndex()) {
							selectedExporter = exporterAddress;
							break;
						}
					}
				}
				markSelection();
			}
		});

		chart.addClipHandler(new ClipEvent.Handler() {

			@Override
			public void onSelect(ClipEvent event) {
				// After a clip the x axis range holds the selected span. It becomes both the
				// displayed range and the timeframe for table statistics, and page 0 is refetched
				// so the values follow the new window.
				timeframe = new Timeframe(
						new Date(xAxis.getRangeMin().longValue()),
						new Date(xAxis.getRangeMax().longValue()));
				setTime(timeframe.getStart(), timeframe.getEnd());
				table.requestPage(0);
			}
		});

		table = new PivotTable<BidirectionalFlow, String>();
		table.setPageSize(0);
		RowFormatter<BidirectionalFlow> formatter = new RowFormatter<BidirectionalFlow>();

		// color cell
		WidgetCell<BidirectionalFlow> widgetCell = new WidgetCell<BidirectionalFlow>(
				"color", "") {

			@Override
			public Widget getWidget(BidirectionalFlow object) {
				// Swatch colour comes from the active flow, else from the reverse flow; "none"
				// leaves the swatch uncoloured when neither has a colour.
				String color = "none";
				if (object.getActive() != null) {
					if (object.getActive().getColor() != null) {
						color = "#" + object.getActive().getColor();
					}
				} else if (object.getReverse() != null) {
					if (object.getReverse().getColor() != null) {
						color = "#" + object.getReverse().getColor();
					}
				}

				Widget w = new SimplePanel();
				w.setSize("10px", "10px");
				w.getElement().getStyle().setBackgroundColor(color);
				return w;
			}
		};
		// The "Exporter" header spans the four fixed cells (colour, alarms, IP, view). Every
		// removeCellsFrom(4) in this class keeps exactly these four and drops the metric columns.
		widgetCell.setHeaderCellGroup("Exporter", 4);
		formatter.addCell(widgetCell);

		// alarm cell
		widgetCell = new WidgetCell<BidirectionalFlow>("alarms", "Alarms",
				"eventsTable-severity") {

			@Override
			public Widget getWidget(BidirectionalFlow object) {

				// Sums active and reverse alarm counts into eight severity slots, slot by slot.
				// Each stats list is read at indices 0 to 7, so it must hold at least eight
				// entries. E.g. active slot 2 = 1 and reverse slot 2 = 3 show 4 in slot 2.
				ArrayList<Integer> alarms = new ArrayList<Integer>();
				for (int i = 0; i < 8; i++) {
					alarms.add(new Integer(0));
				}
				if (object.getActive() != null && object.getActive().getAlarmStats() != null) {
					List<Integer> stats = object.getActive().getAlarmStats();
					for (int i = 0; i < alarms.size(); i++) {
						alarms.set(i, alarms.get(i).intValue() + stats.get(i).intValue());
					}
				}
				if (object.getReverse() != null) {
					if (object.getReverse().getAlarmStats() != null) {
						List<Integer> stats = object.getReverse()
								.getAlarmStats();
						for (int i = 0; i < alarms.size(); i++) {
							alarms.set(i,
									alarms.get(i).intValue()
											+ stats.get(i).intValue());
						}
					}
				}

				return new GroupSeverityDisplay(alarms);
			}
		};
		formatter.addCell(widgetCell);

		// exporter cell
		TextCell<BidirectionalFlow> textCell = new TextCell<BidirectionalFlow>(
				"ip", "IP") {

			@Override
			public String getValue(BidirectionalFlow object) {
				// Address of whichever direction the row has, the active one first; "-" shows only
				// when both sides are null.
				return (object.getActive() != null) ? object.getActive()
						.getExporterAddress().toString()
						: ((object.getReverse() != null) ? object.getReverse()
								.getExporterAddress().toString() : "-");
			}

		};

		formatter.addCell(textCell);

		// view link cell
		WidgetCell<BidirectionalFlow> viewCell = new WidgetCell<BidirectionalFlow>(
				"link", "View", "pivot-centered-cell") {

			@Override
			public Widget getWidget(final BidirectionalFlow object) {

				Image img = new Image(PivotCss.instance.loupe());
				img.setTitle("View conversations on this router");

				img.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						// Prefers the active flow, announces it as the selected item and switches
						// to tab 4; the row and device double-click handlers below do the same.
						ExporterFlow flow = object.getActive();
						if (flow == null) {
							flow = object.getReverse();
						}
						if (flow != null) {
							Framework.fireEvent(new ItemSelectionEvent(flow));
							Framework.fireEvent(new SwitchTabEvent(4));
						}

					}
				});
				return img;
			}
		};
		formatter.addCell(viewCell);

		table.setMainRowFormatter(formatter);

		addColumns();

		table.setDataProxy(this);

		// Binding happens only after every provided field exists; contSelector, timeSelector, the
		// scroller and the alarm tables can be used only from here on.
		initWidget(uiBinder.createAndBindUi(this));

		table.setStylePrimaryName("default-pivot");

		timeSelector.getApplyCmd().addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Apply only fires a global TimeSelectionEvent; this tab's own range changes only
				// through adjustTime and the chart clip.
				Framework.fireEvent(new TimeSelectionEvent(new Timeframe(
						timeSelector.getStart(), timeSelector.getEnd())));
			}
		});

		// build content selector

		List<Content> contentGroup = new ArrayList<Content>();

		// Each Content pairs a label and flow type with an OR of operations that become table
		// columns, plus an optional unit. Rate and delay metrics leave out SUM, so they get three
		// statistic columns instead of four.
		contentGroup.add(new Content("Bytes", MediaFlowType.CNTR_BYTES,
				OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code()
						| OperationType.SUM.code(),
				"B"));
		contentGroup.add(new Content("Packets", MediaFlowType.CNTR_PKTS,
				OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code()
						| OperationType.SUM.code()));
		contentGroup.add(new Content("Media bytes",
				MediaFlowType.CNTR_MEDIA_BYTES, OperationType.MINIMUM.code()
						| OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code()
						| OperationType.SUM.code(), "B"));
		contentGroup.add(new Content("Media packets",
				MediaFlowType.CNTR_MEDIA_PKTS, OperationType.MINIMUM.code()
						| OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code()
						| OperationType.SUM.code()));

		contSelector.addContentGroup("Volume", contentGroup);

		contentGroup = new ArrayList<Content>();

		contentGroup.add(new Content("Bit rate", MediaFlowType.RATE_BYTES,
				OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code(),
				"bps"));
		contentGroup.add(new Content("Media bit rate",
				MediaFlowType.RATE_MEDIA_BYTES, OperationType.MINIMUM.code()
						| OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code(), "bps"));
		contentGroup.add(new Content("Media packet rate",
				MediaFlowType.RATE_MEDIA_PKTS, OperationType.MINIMUM.code()
						| OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code(),
				"pps"));
		contentGroup.add(new Content("Rate variation",
				MediaFlowType.RATE_VAR_MEDIA_PKTS, OperationType.MINIMUM
						.code()
						| OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code(),
				"%"));
		contSelector.addContentGroup("Rate", contentGroup);

		contentGroup = new ArrayList<Content>();

		contentGroup.add(new Content("Loss events",
				MediaFlowType.TRANS_PKTS_LOSS_EVENTS, OperationType.MINIMUM
						.code()
						| OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code()
						| OperationType.SUM.code()));
		contentGroup
				.add(new Content("Packets lost", MediaFlowType.TRANS_PKTS_LOST,
						OperationType.MINIMUM.code()
								| OperationType.AVERAGE.code()
								| OperationType.MAXIMUM.code()
								| OperationType.SUM.code()));
		contentGroup.add(new Content("Packets dropped",
				MediaFlowType.CNTR_PKTS_DROPPED,
				OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code()
						| OperationType.SUM.code()));
		contentGroup.add(new Content("Packets expected",
				MediaFlowType.TRANS_PKTS_EXPECT,
				OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code()
						| OperationType.SUM.code()));
		contentGroup.add(new Content("Loss fraction",
				MediaFlowType.TRANS_PKTS_LOST_RATE, OperationType.MINIMUM
						.code()
						| OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code(),
				"%"));

		contSelector.addContentGroup("Loss", contentGroup);

		contentGroup = new ArrayList<Content>();

		// The "us" unit is what the table formatter receives; drawChart sets the axis unit to "s"
		// and scales it with AxisUnits.MICRO instead.
		contentGroup.add(new Content("Max jitter", MediaFlowType.RTP_JITTER_MAX,
				OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code(), "us"));
		contentGroup
				.add(new Content("Avg jitter", MediaFlowType.RTP_JITTER,
						OperationType.MINIMUM.code()
								| OperationType.AVERAGE.code()
								| OperationType.MAXIMUM.code(),
						"us"));
		contentGroup.add(new Content("Min jitter", MediaFlowType.RTP_JITTER_MIN,
				OperationType.MINIMUM.code() | OperationType.AVERAGE.code()
						| OperationType.MAXIMUM.code(), "us"));
		contentGroup
				.add(new Content("RTT", MediaFlowType.TRANS_RTT,
						OperationType.MINIMUM.code()
								| OperationType.AVERAGE.code()
								| OperationType.MAXIMUM.code(),
						"ms"));

		contSelector.addContentGroup("Delay", contentGroup);

		// From here on, selector changes reach contentSelection.
		contSelector.setHandler(this);

		// setup event handlers

		conversation.addDeviceClickHandler(new DeviceClickHandler() {

			@Override
			public void onClick(DeviceClickEvent event) {

				// A click in conversation mode is promoted to router mode. markSelection first
				// selects the node with the plain two-argument call, then the three-argument call
				// applies the same node again with router mode. In any other mode the selection
				// made by markSelection stands.
				selectedExporter = event.getDevice().getAddress();
				Device.MarkMode mode = event.getDevice().getMarkMode();
				if ( mode == Device.MarkMode.CONVERSATION) { 
					mode = Device.MarkMode.ROUTER;
				}
				markSelection();
				if (mode == Device.MarkMode.ROUTER) {
					conversation.setSelectedNode(selectedExporter, DOUBLE_CLICK_TOOLTP, mode);
				}
			}
		});

		conversation
				.addDeviceDoubleClickHandler(new DeviceDoubleClickEvent.DeviceDoubleClickHandler() {

					@Override
					public void onDoubleClick(DeviceDoubleClickEvent event) {
						// Uses the row that markSelection last matched and stored, not the device
						// carried by the event.
						ExporterFlow flow = selectedBidirFlow.getActive();
						if (flow == null) {
							flow = selectedBidirFlow.getReverse();
						}
						if (flow != null) {
							Framework.fireEvent(new ItemSelectionEvent(flow));
							Framework.fireEvent(new SwitchTabEvent(4));
						}

					}
				});

		conversation
				.getEventBus()
				.addHandler(RadiusAnimationCompleteEvent.TYPE,
						new RadiusAnimationCompleteEvent.Handler() {

							@Override
							public void onComplete(
									RadiusAnimationCompleteEvent event) {
							}
						});

		table.addRowClickHandler(new RowClickHandler() {

			@Override
			public void onClick(RowClickEvent event) {
				// Highlights the clicked row at once. The active address wins, and a reverse-only
				// row uses its reverse exporter; markSelection then syncs the diagram and chart to
				// that address.
				table.setRowClassName(event.getRowIndex(),
						"test-pivot-highlite", true, "Double click to see this conversation");
				BidirectionalFlow row = (BidirectionalFlow) event
						.getRowObject();
				
				selectedExporter = (row.getActive() != null) ?
						row.getActive().getExporterAddress().toString() : row.getReverse().getExporterAddress().toString();
				
				markSelection();

			}

		});

		// Same action as the view icon: the row's flow becomes the selected item and tab 4 is
		// shown.
		table.addRowDoubleClickHandler(new RowDoubleClickEvent.Handler() {
			@Override
			public void onDoubleClick(RowDoubleClickEvent event) {
				BidirectionalFlow object = (BidirectionalFlow) event
						.getRowObject();

				ExporterFlow flow = object.getActive();
				if (flow == null) {
					flow = object.getReverse();
				}
				if (flow != null) {
					Framework.fireEvent(new ItemSelectionEvent(flow));
					Framework.fireEvent(new SwitchTabEvent(4));
				}

			}
		});

		// Rows are sorted inside get, so a sort only refetches page 0 with the new sort key.
		table.addSortHandler(new SortHandler() {

			public void onSort(SortEvent event) {
				table.requestPage(0);
			}
		});

		// Runs after each table load so the highlight is reapplied to the rebuilt rows, and the
		// scroll panel is refreshed for the new table content.
		table.addLoadCompleteHandler(new LoadCompleteHandler() {

			@Override
			public void onLoadComplete(LoadCompleteEvent event) {
				markSelection();
				scroller.refresh();
			}
		});

		// No exporters are loaded yet, so get answers with an empty list.
		table.requestPage(0);

		// Reacts only once an active conversation is loaded. The reverse side is fetched on first
		// use and kept in the reverse fields; later toggles only redraw from those fields.
		bidirectional.getControl().addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				bidirectional.toggle();

				if (active != null) {
					if (reverse == null) {

						GetReverseConversationCommand cmd = new GetReverseConversationCommand(
								Framework.getSession("medianet"), active);

						Framework
								.execute(
										cmd,
										new ServiceResponse<GetReverseConversationResponse>() {

											@Override
											public void onResponse(
													GetReverseConversationResponse result) {

												// A found reverse widens the displayed range so both
												// directions fit. A missing reverse leaves an empty
												// map, so drawChart and get see zero reverse
												// exporters rather than null.
												if (result.getReverse() != null) {
													reverse = result
															.getReverse();
													reverseExporters = result.getExporters();
													reverseAlarmDetails = result.getAlarmDetails();
													adjustTime(new Date(reverse.getStartTime()), new Date(reverse.getEndTime()));
												} else {
													reverse = null;
													reverseExporters = new HashMap<IPAddress, ExporterFlow>();
													reverseAlarmDetails = null;
												}

												if (reverseAlarmDetails != null) {
													reverseAlarmsPanel.setVisible(true);
													setAlarmDetails(reverseAlarmsTable, reverseAlarmDetails);
												} else {
													reverseAlarmsPanel.setVisible(false);
													reverseAlarmsTable.removeAllRows();
												}
												
												// Names are merged into the existing map rather than
												// replacing it, so the names loaded with the active
												// conversation stay available.
												if (result.getMap() != null) {

													for (MapKey key : result
															.getMap().keySet()) {
														nameMap.put(
																key,
																result.getMap()
																		.get(key));
													}
												}
												
												// Columns are rebuilt before the table refetch
												// because the reverse columns depend on the
												// direction state that toggle just changed.
												table.getMainRowFormatter().removeCellsFrom(
														4);
												addColumns();

												drawConversation();
												drawChart();
												table.requestPage(0);
											}

										});
					} else {
						table.getMainRowFormatter().removeCellsFrom(4);
						addColumns();

						drawConversation();
						drawChart();
						table.requestPage(0);
					}
				}
			}

		});

		// Exchanges the roles of the two directions; acts only while both are shown and a reverse
		// exists. The old active list becomes an address-keyed map for the reverse slot, and the
		// old reverse map values become the new active list.
		bidirectional.getSwap().addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {

				if (bidirectional.isBidirectional() && reverse != null) {

					bidirectional.toggle();

					// The reverse conversation is announced as the selected item before the fields
					// are exchanged.
					Framework.fireEvent(new ItemSelectionEvent(reverse));

					MediaConversation tmp = active;
					ConversationAlarmDetails tmpAlarmDetails = activeAlarmDetails;

					HashMap<IPAddress, ExporterFlow> tmpExporters = new HashMap<IPAddress, ExporterFlow>();
					for (ExporterFlow exporter : activeExporters) {
						tmpExporters.put(exporter.getExporterAddress(),
								exporter);
					}

					active = reverse;
					activeAlarmDetails = reverseAlarmDetails;
										
					// activeExporters is cleared and refilled in place rather than replaced by a
					// new list.
					activeExporters.clear();
					for (ExporterFlow exporter : reverseExporters.values()) {
						activeExporters.add(exporter);
					}

					// Map order carries no path order, so the new active list is sorted by TTL
					// descending: TTLs 62, 64, 63 become 64, 63, 62. A pair where either TTL is
					// null compares as equal.
					Collections.sort(activeExporters, new Comparator<ExporterFlow>() {

						@Override
						public int compare(ExporterFlow o1, ExporterFlow o2) {
							if (o1.getTTL() != null && o2.getTTL() != null) {
								return o2.getTTL().compareTo(o1.getTTL());
							} else {
								return 0;
							}
						}
					});
					
					reverse = tmp;
					reverseAlarmDetails = tmpAlarmDetails;
					reverseExporters = tmpExporters;

					if (activeAlarmDetails != null) {
						activeAlarmsPanel.setVisible(true);
						setAlarmDetails(activeAlarmsTable, activeAlarmDetails);
					} else {
						activeAlarmsPanel.setVisible(false);
						activeAlarmsTable.removeAllRows();
					}

					if (reverseAlarmDetails != null) {
						reverseAlarmsPanel.setVisible(true);
						setAlarmDetails(reverseAlarmsTable, reverseAlarmDetails);
					} else {
						reverseAlarmsPanel.setVisible(false);
						reverseAlarmsTable.removeAllRows();
					}

					// The title is rebuilt from the conversation that is now active.
					bidirectional.getTitleLabel().setText(
							getConversationDescription());

					// The selection is dropped because series indices in both datasets change with
					// the swap.
					selectedExporter = null;
					
					table.getMainRowFormatter().removeCellsFrom(4);
					addColumns();

					drawConversation();
					drawChart();
					table.requestPage(0);
				}
			}
		});

	}

	/**
	 * Resets every field and control to the empty state and redraws, leaving the diagram, chart
	 * and table empty because no exporters remain. start and end are cleared too, so the next
	 * adjustTime sets the range afresh instead of widening the old one, and the direction and swap
	 * controls are hidden.
	 */
	public void clearView() {

		start = null;
		end = null;
		active = null;
		activeAlarmDetails = null;
		if (activeExporters != null) {
			activeExporters.clear();
		}
		reverse = null;
		reverseAlarmDetails = null;
		if (reverseExporters != null) {
			reverseExporters.clear();
		}
		if (reverseIndexMap != null) {
			reverseIndexMap.clear();
		}
		if (nameMap != null) {
			nameMap.clear();
		}
		selectedExporter = null;
		timeframe = null;
		selectedBidirFlow = null;

		bidirectional.getTitleLabel().setText("");

		activeAlarmsTable.removeAllRows();
		activeAlarmsPanel.setVisible(false);
		reverseAlarmsTable.removeAllRows();
		reverseAlarmsPanel.setVisible(false);
		
		bidirectional.getControl().setVisible(false);
		bidirectional.getSwap().setVisible(false);
		timeSelector.clearTime();

		table.getMainRowFormatter().removeCellsFrom(4);
		addColumns();

		drawConversation();
		drawChart();
		table.requestPage(0);

	}

	/**
	 * Loads the conversation given by convId, or the application's active MediaConversation when
	 * convId is null. The direction selector is set back to one direction and all reverse data is
	 * cleared, so the next use of the direction control fetches the reverse for the new
	 * conversation. start and end are kept here, so adjustTime widens the previous range.
	 */
	public void refreshView(Short withContent, Long convId) {

		Long id = null;
		if (convId == null) {
			Object appStateCon = Framework.getState().getActiveItem(
					MediaConversation.class.getName());
			if (appStateCon != null) {
				id = ((MediaConversation) appStateCon).getId();
			}
		} else {
			id = convId;
		}

		selectedExporter = null;

		if (bidirectional.isBidirectional()) {
			bidirectional.toggle();
		}

		if (id != null) {

			active = null;
			if (activeExporters != null) {
				activeExporters.clear();
			}
			reverse = null;
			reverseAlarmDetails = null;
			reverseAlarmsTable.removeAllRows();
			reverseAlarmsPanel.setVisible(false);
			if (reverseExporters != null) {
				reverseExporters.clear();
			}

			getExporters(withContent, id);
		} else {
			// Without any id there is nothing to load, so only the title is emptied and the
			// previous data stays drawn.
			bidirectional.getTitleLabel().setText("");
		}
	}

	/**
	 * Builds the title line; returns an empty string when no conversation is active. With a
	 * getNBAR value of "unknown", application "none", ports 5004 and 5006, protocol 17 and id 42,
	 * the result is "-/-, <src>:5004 >> <dst>:5006 (17) - ID:42". Names found in nameMap replace
	 * the port and protocol numbers.
	 */
	private String getConversationDescription() {

		if (active == null) {
			return "";
		}

		StringBuffer buf = new StringBuffer("");

		String srcPortMapping = nameMap.get(new MapKey(MapCategory.PORT,
				active.getSrcPort()));
		String dstPortMapping = nameMap.get(new MapKey(MapCategory.PORT,
				active.getDstPort()));
		String protocolMapping = nameMap.get(new MapKey(MapCategory.PROTOCOL,
				active.getProtocol().intValue()));

		buf.append(active.getNBAR().equals("unknown") ? "-" : active.getNBAR());
		buf.append("/");
		buf.append(active.getApplication().equals("none") ? "-" : active
				.getApplication());
		buf.append(", ");
		buf.append(active.getSrcAddr());
		buf.append(":");
		buf.append(srcPortMapping != null ? srcPortMapping : active
				.getSrcPort().toString());
		buf.append(" >> ");
		buf.append(active.getDstAddr());
		buf.append(":");
		buf.append(dstPortMapping != null ? dstPortMapping : active
				.getDstPort().toString());
		buf.append(" (");
		buf.append(protocolMapping != null ? protocolMapping : active
				.getProtocol().toString());
		buf.append(") - ID:");
		buf.append(active.getId().toString());

		return buf.toString();
	}

	/**
	 * Fetches exporters, alarms, names and the time window for one conversation; the title reads
	 * "loading..." until the response arrives. The response makes the active conversation the
	 * selected item, and a ContentSelectionEvent is fired only when a content id was passed in.
	 */
	private void getExporters(final Short withContent, Long convId) {

		if (convId == null) {
			return;
		}

		GetConversationDataCommand cmd = new GetConversationDataCommand(
				Framework.getSession("medianet"), convId);

		bidirectional.getTitleLabel().setText("loading...");

		Framework
				.execute(
						cmd,
						new ServiceResponse<GetConversationDataResponse>() {

							@Override
							public void onResponse(
									GetConversationDataResponse result) {

								if (result.getActive() != null) {
									active = result.getActive();
									// Widens the displayed range to cover this conversation's
									// start and end times.
									adjustTime(new Date(active.getStartTime()), new Date(active.getEndTime()));
							
									Framework
											.fireEvent(new ItemSelectionEvent(
													result.getActive()));
								}

								if (withContent != null) {
									Framework
											.fireEvent(new ContentSelectionEvent(
													withContent.shortValue()));
								}

								// Unlike the reverse response, this one replaces the whole name
								// map.
								nameMap.clear();
								if (result.getMap() != null) {

									for (MapKey key : result.getMap().keySet()) {
										nameMap.put(key, result.getMap().get(
												key));
									}
								}

								bidirectional.getTitleLabel().setText(
										getConversationDescription());
								// The direction control is visible only when the response reports
								// a bidirectional conversation.
								bidirectional.getControl().setVisible(
										result.isBidirectional());

								activeExporters = result.getExporters();
								activeAlarmDetails = result.getAlarmDetails();

								if (activeAlarmDetails != null) {
									activeAlarmsPanel.setVisible(true);
									setAlarmDetails(activeAlarmsTable, activeAlarmDetails);
								} else {
									activeAlarmsPanel.setVisible(false);
									activeAlarmsTable.removeAllRows();
								}
								
								// The timeframe for statistics comes from the response itself,
								// while the displayed range was only widened by adjustTime above.
								timeframe = new Timeframe(result.getStart(),
										result.getEnd());

								table.getMainRowFormatter().removeCellsFrom(4);
								addColumns();

								drawConversation();
								drawChart();
								table.requestPage(0);
							}

						});
	}

	/**
	 * Rebuilds the path diagram from activeExporters, leaving it cleared when there are none. The
	 * source and destination endpoints come from the first exporter. Each node carries its
	 * exporter colour plus SELECTED (stroke 3) and ROUTER (radius 25) variants; a missing in
	 * interface becomes -1, a missing out interface -2 and a missing TTL 0. Reverse nodes are
	 * added without a schema and only while both directions are shown.
	 */
	private void drawConversation() {

		conversation.clear();

		if (activeExporters == null || activeExporters.size() == 0) {
			return;
		}

		String source = null;
		String destination = null;

		List<ConversationNode> conversationElements = new ArrayList<ConversationNode>();
		GraphicalAttributes endPointSchema = new GraphicalAttributes("#F4F4F4")
				.setStrokeColor("#333333").setStrokeWidth(1)
				.setDeviceRadius(10);

		for (ExporterFlow exporter : activeExporters) {

			// Address toString results are non-null, so after the first exporter this test stays
			// false and later exporters leave the endpoints unchanged.
			if (source == null || destination == null) {
				source = exporter.getSourceAddress().toString();
				destination = exporter.getDestinationAddress().toString();
			}

			GraphicalAttributes schema = new GraphicalAttributes("#"
					+ exporter.getColor());

			GraphicalAttributes selected = new GraphicalAttributes(schema);
			selected.setStrokeWidth(3);
			GraphicalAttributes routerView = new GraphicalAttributes(schema);
			routerView.setDeviceRadius(25);
			schema.setSchema("SELECTED", selected);
			schema.setSchema("ROUTER", routerView);

			conversationElements.add(new ConversationNode(exporter
					.getExporterAddress().toString(), exporter.getIn() == null ? -1 : exporter.getIn()
					.intValue(), exporter.getOut() == null ? -2 : exporter.getOut().intValue(), exporter.getTTL() == null ? 0 : exporter.getTTL()
					.intValue(), schema));
		}

		conversation.setSource(source, endPointSchema);
		conversation.setDestination(destination, endPointSchema);

		if (conversationElements.size() > 0) {
			conversation.setPrimaryConversation(new Conversation(
					conversationElements, true));
		}

		if (bidirectional.isBidirectional()) {
			List<ConversationNode> reverseElements = new ArrayList<ConversationNode>();

			for (ExporterFlow reverseExporter : reverseExporters.values()) {
				reverseElements.add(new ConversationNode(reverseExporter
						.getExporterAddress().toString(), reverseExporter.getIn() == null ? -1 : reverseExporter
						.getIn().intValue(),
						reverseExporter.getOut() == null ? -2 : reverseExporter.getOut().intValue(), reverseExporter.getTTL() == null ? 0 : reverseExporter
								.getTTL().intValue()));
			}

			if (reverseElements.size() > 0) {
				conversation.setSecondaryConversation(new Conversation(
						reverseElements, false));
			}
		}

		conversation.render();

	}

	/**
	 * Clears and rebuilds the chart for the current content. Dataset 0 holds one series per active
	 * exporter followed by threshold lines. When both directions are shown and reverse exporters
	 * exist, dataset 1 goes on the lower axis and the height grows from 240 to 480.
	 * reverseIndexMap is cleared first so it matches only what is drawn now.
	 */
	private void drawChart() {

		chart.resetClip(false);
		chart.clearDatasets();
		reverseIndexMap.clear();

		if (activeExporters == null || activeExporters.size() == 0) {
			return;
		}

		int chartHeight = 240;

		yAxis.setName(content.getLabel());
		yAxis.setUnit(content.getUnits());

		// Jitter is stored in microseconds and RTT in milliseconds, so the axis unit becomes
		// seconds with the matching scale. The two percentage metrics get no scaling and every
		// other metric plain scaling. Byte counters round on base 1024, all others on 1000.
		if (content.getType().equals(MediaFlowType.RTP_JITTER.type())
				|| content.getType().equals(MediaFlowType.RTP_JITTER_MIN.type())
				|| content.getType().equals(MediaFlowType.RTP_JITTER_MAX.type())) {
			yAxis.setAxisUnits(AxisUnits.MICRO);
			yAxis.setUnit("s");
		} else if (content.getType().equals(MediaFlowType.TRANS_RTT.type())) {
			yAxis.setAxisUnits(AxisUnits.MILI);
			yAxis.setUnit("s");
		} else if (content.getType().equals(
				MediaFlowType.RATE_VAR_MEDIA_PKTS.type())
				|| content.getType().equals(
						MediaFlowType.TRANS_PKTS_LOST_RATE.type())) {
			yAxis.setAxisUnits(null);
		} else {
			yAxis.setAxisUnits(AxisUnits.PLAIN);
		}

		if (content.getType().equals(MediaFlowType.CNTR_BYTES.type())
				|| content.getType().equals(MediaFlowType.CNTR_MEDIA_BYTES.type())) {
			yAxis.setRoundingBase(1024);
		} else {
			yAxis.setRoundingBase(1000);
		}

		Dataset activeDataset = new Dataset(xAxis, yAxis,
				new XYSampledLineRenderer(ClickType.POINT_ONLY));
		activeDataset.setBackgroundColor("#ececec");

		int index = 0;
		for (ExporterFlow exporter : activeExporters) {
			Series series = new Series();

			// previousEnd follows only samples that were plotted, so a skipped sample does not
			// close a gap.
			Long previousEnd = null;

			for (Flow sample : exporter.getSamples()) {

				Long duration = sample.getFlowEnd() - sample.getFlowStart();
				Number value = getSampleValue(sample, content.getType());

				if (value != null) {

					// Samples with zero duration and a value that truncates to zero are dropped;
					// any other sample becomes a step running from its start to its end.
					if (duration.longValue() != 0 || value.intValue() != 0) {

						Date flowStart = null;
						Date flowEnd = new Date(sample.getFlowEnd());

						// start the sample at the previous sample's end
						// when the gap between them is small
						// epsilon is 5 seconds
						if (previousEnd != null
								&& Math.abs(sample.getFlowStart()
										- previousEnd.longValue()) < 5000) {
							// E.g. previous end 60000 and this sample 62000 to 120000: the 2000
							// gap is under 5000, so the point starts at 60000 with width 60000.
							flowStart = new Date(previousEnd.longValue());
						} else {
							flowStart = new Date(sample.getFlowStart());
						}
						previousEnd = sample.getFlowEnd();

						DeltaXDatapoint point = new DeltaXDatapoint(flowStart,
								value, flowEnd.getTime() - flowStart.getTime());
						series.getDatapoints().add(point);

					}

				}
			}

			activeDataset.addSeries(series);

			// Styling is applied by series index, which equals the exporter's position in
			// activeExporters; markSelection relies on that.
			String color = exporter.getColor();
			GraphicalData gdata = activeDataset.getRenderer().getGraphicalData(
					index);
			gdata.setStrokeColor(color != null ? "#" + color : "black");
			gdata.setStrokeOpacity(REDUCED_OPACITY);
			gdata.setStrokeWidth(2);
			gdata.setDataPointShape(DatapointShapeType.NONE);

			index++;
		}

		// check if there should be thresholds
		if (activeAlarmDetails != null
				&& activeAlarmDetails.getThresholds() != null
				&& activeAlarmDetails.getThresholds().size() > 0) {

			// and if they are for the current content
			List<ValueThreshold> thresholds = activeAlarmDetails
					.getThresholds().get(content.getType());
			if (thresholds != null && thresholds.size() > 0) {

				// graphical data index starts with the current number of series
				int gDataIdx = activeDataset.getSeries().size();
				for (ValueThreshold threshold : thresholds) {
					// build series with threshold values as points

					Series thrSeries = new Series();

					// construct a single datapoint representing
					// the threshold
					thrSeries.getDatapoints().add(
							new DeltaXDatapoint(start, threshold.getValue(), Long
									.valueOf(end.getTime() - start.getTime())));

					// prepare the corresponding graphical data for line
					GraphicalData gData = activeDataset.getRenderer()
							.getGraphicalData(gDataIdx++);
					// Each threshold is one point at start spanning to end, so it draws as a flat
					// line across the displayed range and needs start and end set. E.g. with three
					// exporters, two thresholds take graphical slots 3 and 4, which the click
					// handler ignores because they are past the exporter count.
					gData.setStrokeColor(threshold.getColor());
					gData.setStrokeOpacity(1.0);
					gData.setStrokeWidth(1);
					gData.setDataPointShape(DatapointShapeType.NONE);

					// add the threshold series to the dataset
					activeDataset.addSeries(thrSeries);
				}
			}
		}

		chart.addDataset(activeDataset);

		// The reverse axis gets the same unit and rounding rules as the active axis.
		if (bidirectional.isBidirectional() && reverseExporters.size() > 0) {
			chartHeight += 240;
			yReverseAxis.setName(content.getLabel());
			yReverseAxis.setUnit(content.getUnits());

			if (content.getType().equals(MediaFlowType.RTP_JITTER.type())
					|| content.getType().equals(MediaFlowType.RTP_JITTER_MIN.type())
					|| content.getType().equals(MediaFlowType.RTP_JITTER_MAX.type())) {
				yReverseAxis.setAxisUnits(AxisUnits.MICRO);
				yReverseAxis.setUnit("s");
			} else if (content.getType().equals(MediaFlowType.TRANS_RTT.type())) {
				yReverseAxis.setAxisUnits(AxisUnits.MILI);
				yReverseAxis.setUnit("s");
			} else if (content.getType().equals(
					MediaFlowType.RATE_VAR_MEDIA_PKTS.type())
					|| content.getType().equals(
							MediaFlowType.TRANS_PKTS_LOST_RATE.type())) {
				yReverseAxis.setAxisUnits(null);
			} else {
				yReverseAxis.setAxisUnits(AxisUnits.PLAIN);
			}

			if (content.getType().equals(MediaFlowType.CNTR_BYTES.type())
					|| content.getType().equals(MediaFlowType.CNTR_MEDIA_BYTES.type())) {
				yReverseAxis.setRoundingBase(1024);
			} else {
				yReverseAxis.setRoundingBase(1000);
			}

			Dataset reverseDataset = new Dataset(xAxis, yReverseAxis,
					new XYSampledLineRenderer(ClickType.POINT_ONLY));
			reverseDataset.setBackgroundColor("#ececec");

			index = 0;
			// Reverse series follow map iteration order, so each exporter's index is recorded for
			// the click handler and markSelection.
			for (ExporterFlow exporter : reverseExporters.values()) {
				reverseIndexMap.put(exporter.getExporterAddress().toString(),
						new Integer(index));
				Series series = new Series();

				Long previousEnd = null;

				for (Flow sample : exporter.getSamples()) {

					Long duration = sample.getFlowEnd() - sample.getFlowStart();
					Number value = getSampleValue(sample, content.getType());

					if (value != null) {

						if (duration.longValue() != 0 || value.intValue() != 0) {

							Date flowStart = null;
							Date flowEnd = new Date(sample.getFlowEnd());

							// start the sample at the previous sample's end
							// when the gap between them is small
							// epsilon is 5 seconds
							if (previousEnd != null
									&& Math.abs(sample.getFlowStart()
											- previousEnd.longValue()) < 5000) {
								flowStart = new Date(previousEnd.longValue());
							} else {
								flowStart = new Date(sample.getFlowStart());
							}
							previousEnd = sample.getFlowEnd();

							DeltaXDatapoint point = new DeltaXDatapoint(
									flowStart, value, flowEnd.getTime()
											- flowStart.getTime());
							series.getDatapoints().add(point);

						}

					}
				}
				reverseDataset.addSeries(series);

				String color = exporter.getColor();
				GraphicalData gdata = reverseDataset.getRenderer()
						.getGraphicalData(index);
				gdata.setStrokeColor(color != null ? "#" + color : "black");
				gdata.setStrokeOpacity(REDUCED_OPACITY);
				gdata.setStrokeWidth(2);
				gdata.setDataPointShape(DatapointShapeType.NONE);
				index++;
			}

			chart.addDataset(reverseDataset);
		}

		// The x range is taken from the stored start and end, the same values the threshold lines
		// span.
		xAxis.setLimits(start, end);
		chart.setHeight(chartHeight);
		chart.render();

	}

	/**
	 * Converts stored values for charting. Byte rates are multiplied by 8, so 125 becomes 1000 to
	 * match the bps unit. Rate variation and loss fraction are divided by 100, so 1234 becomes
	 * 12.34 on the % axis. Other types pass through unchanged, and a missing value stays null,
	 * which makes drawChart skip that sample.
	 */
	private Number getSampleValue(Flow sample, Short type) {

		if (type.equals(MediaFlowType.RATE_BYTES.type())
				|| type.equals(MediaFlowType.RATE_MEDIA_BYTES.type())) {
			Long value = sample.getLongFor(type);
			if (value != null) {
				value = Long.valueOf(8 * value.longValue());
			}
			return value;
		}
		if (type.equals(MediaFlowType.RATE_VAR_MEDIA_PKTS.type())
				|| type.equals(MediaFlowType.TRANS_PKTS_LOST_RATE.type())) {
			Long value = sample.getLongFor(type);
			if (value != null) {
				Double dblValue = Double.valueOf(value.longValue());
				dblValue = Double.valueOf(dblValue/100.0);
				return  dblValue;
			} else {
				return null;
			}
		}

		return sample.getLongFor(type);
	}

	/**
	 * Applies selectedExporter to the diagram node, the chart series and the table row. Series i
	 * of dataset 0 is matched with activeExporters at i, which holds because drawChart adds them
	 * in that order. The reverse dataset is matched through reverseIndexMap, and an exporter
	 * absent from the reverse side leaves every reverse series unselected.
	 */
	private void markSelection() {

		if (selectedExporter == null) {
			return;
		}

		conversation.clearRouterViewData();
		conversation.setSelectedNode(selectedExporter, DOUBLE_CLICK_TOOLTP);

		// highlight the selected exporter's series, dim the rest
		for (int i = 0; i < activeExporters.size(); i++) {
			ExporterFlow exporter = activeExporters.get(i);
			if (exporter.getExporterAddress().toString()
					.equals(selectedExporter)) {
				chart.getDatasets().get(0).getRenderer()
						.getGraphicalData(i)
						.setStrokeWidth(BOLD_STROKE);
				chart.getDatasets().get(0).getRenderer()
						.getGraphicalData(i).setStrokeOpacity(1.0);
			} else {
				chart.getDatasets().get(0).getRenderer()
						.getGraphicalData(i).setStrokeWidth(NORMAL_STROKE);
				chart.getDatasets().get(0).getRenderer()
						.getGraphicalData(i)
						.setStrokeOpacity(REDUCED_OPACITY);
			}
		}

		// Only the active dataset is re-rendered, not the whole chart.
		chart.getDatasets().get(0).render();

		if (bidirectional.isBidirectional() && reverseExporters.size() > 0) {
			Integer index = reverseIndexMap.get(selectedExporter);

			for (int i = 0; i < chart.getDatasets().get(1).getSeries().size(); i++) {
				boolean isSelected = index != null && i == index.intValue();
				chart.getDatasets().get(1).getRenderer()
						.getGraphicalData(i)
						.setStrokeWidth(isSelected ? BOLD_STROKE : NORMAL_STROKE);
				chart.getDatasets()
						.get(1)
						.getRenderer()
						.getGraphicalData(i)
						.setStrokeOpacity(
								isSelected ? 1.0
										: REDUCED_OPACITY);
			}
			chart.getDatasets().get(1).render();
		}

		// The first row whose shown exporter, active or else reverse as in the IP column, has the
		// address is highlighted and stored in selectedBidirFlow for the device double-click
		// handler.
		for (int i = 0; i < table.mainRowsList.size(); i++) {
			BidirectionalFlow row = table.mainRowsList.get(i);
			ExporterFlow exporter = (row.getActive() != null ? row.getActive()
					: row.getReverse());
			if (exporter.getExporterAddress().toString()
					.equals(selectedExporter)) {
				table.setRowClassName(i, "test-pivot-highlite", true,
						DOUBLE_CLICK_TOOLTP);
				selectedBidirFlow = row;
				break;
			}

		}
	}

	/**
	 * Appends metric columns after the four fixed ones, so callers first remove cells from index
	 * 4. Each operation of the content gets a sortable cell keyed "P#<type>#<OP>", preceded by a
	 * "P#hop" cell. Values are computed over timeframe: delay types use JitterFormatter, byte
	 * counters VolumeFormatter with base 1024, percentage types PercentFormatter, and the rest
	 * VolumeFormatter. While both directions are shown, the same set follows with the "S#" prefix
	 * and reads the reverse flow.
	 */
	private void addColumns() {

		ArrayList<TextCell<BidirectionalFlow>> cells = new ArrayList<TextCell<BidirectionalFlow>>();

		final Short type = content.getType();
		final String units = content.getUnits();

		for (final OperationType op : OperationType.values()) {

			if (content.hasOperation(op)) {
				// get splits this key on "#" to sort: three parts sort by a calculated value, two
				// parts (the hop keys) by TTL.
				TextCell<BidirectionalFlow> cell = new TextCell<BidirectionalFlow>(
						"P#" + type.toString() + "#" + op.name(),
						OperationType.label(op), "pivot-number-cell") {

					public String getValue(BidirectionalFlow object) {
						
						// A row holding only a reverse flow shows "-" in every forward column.
						if (object.getActive() == null) {
							return "-";
						}
						if (type.shortValue() == MediaFlowType.RTP_JITTER.type()
								|| type.shortValue() == MediaFlowType.RTP_JITTER_MIN.type()
								|| type.shortValue() == MediaFlowType.RTP_JITTER_MAX.type()
								|| type.shortValue() == MediaFlowType.TRANS_RTT.type()) {

							return JitterFormatter.format(object.getActive()
									.getCalculated(type, op, timeframe), units);

						} else if (type.shortValue() == MediaFlowType.CNTR_BYTES
								.type()
								|| type.shortValue() == MediaFlowType.CNTR_MEDIA_BYTES
										.type()) {

							return VolumeFormatter.format(object.getActive()
									.getCalculated(type, op, timeframe), units, 1024);

						} else if (type.shortValue() == MediaFlowType.TRANS_PKTS_LOST_RATE
								.type()
								|| type.shortValue() == MediaFlowType.RATE_VAR_MEDIA_PKTS
										.type()) {

							return PercentFormatter.format(object.getActive()
									.getCalculated(type, op, timeframe));

						} else {

							return VolumeFormatter.format(object.getActive()
									.getCalculated(type, op, timeframe), units);

						}
					}
				};

				cell.setSortable(true);
				cells.add(cell);
			}

		}

		
		if ( cells.size() > 0 ) {
		// add the hop column first
			TextCell<BidirectionalFlow> hopCell = new TextCell<BidirectionalFlow>(
					"P#hop", "Hop", "pivot-centered-cell") {

				public String getValue(BidirectionalFlow object) {
					Integer hop = object.getActive() != null ? object.getActive()
							.getHop() : null;
					if (hop == null) {
						return "-";
					}

					return hop.toString();
				}
			};
	
			hopCell.setSortable(true);
			// E.g. Bit rate with MIN, AVG and MAX gives a "Bit rate >> " header over four columns,
			// the hop plus three values.
			hopCell.setHeaderCellGroup(content.getLabel() + " >> ",
					cells.size() + 1);
	
			table.getMainRowFormatter().addCell(hopCell);
	
			for (TextCell<BidirectionalFlow> aCell : cells) {
				table.getMainRowFormatter().addCell(aCell);
			}
		}

		// add reverse columns

		if (bidirectional.isBidirectional()) {

			ArrayList<TextCell<BidirectionalFlow>> reverseCells = new ArrayList<TextCell<BidirectionalFlow>>();

			for (final OperationType op : OperationType.values()) {
				if (!content.hasOperation(op)) continue;

				TextCell<BidirectionalFlow> cell = new TextCell<BidirectionalFlow>(
						"S#" + type.toString() + "#" + op.name(),
						OperationType.label(op), "pivot-number-cell") {

					public String getValue(BidirectionalFlow object) {
						
						// A row holding only an active flow shows "-" in every reverse column.
						if (object.getReverse() == null) {
							return "-";
						}
						if (type.shortValue() == MediaFlowType.RTP_JITTER.type()
								|| type.shortValue() == MediaFlowType.RTP_JITTER_MIN.type()
								|| type.shortValue() == MediaFlowType.RTP_JITTER_MAX.type()
								|| type.shortValue() == MediaFlowType.TRANS_RTT.type()) {

							return JitterFormatter.format(object.getReverse()
									.getCalculated(type, op, timeframe), units);

						} else if (type.shortValue() == MediaFlowType.CNTR_BYTES
								.type()
								|| type.shortValue() == MediaFlowType.CNTR_MEDIA_BYTES
										.type()) {

							return VolumeFormatter.format(object.getReverse()
									.getCalculated(type, op, timeframe), units, 1024);

						} else if (type.shortValue() == MediaFlowType.TRANS_PKTS_LOST_RATE
								.type()
								|| type.shortValue() == MediaFlowType.RATE_VAR_MEDIA_PKTS
										.type()) {

							return PercentFormatter.format(object.getReverse()
									.getCalculated(type, op, timeframe));

						} else {

							return VolumeFormatter.format(object.getReverse()
									.getCalculated(type, op, timeframe), units);

						}
					}
				};

				cell.setSortable(true);
				reverseCells.add(cell);
			}

			if ( reverseCells.size() > 0 ) {
				// add the hop column first
				TextCell<BidirectionalFlow> hopCell = new TextCell<BidirectionalFlow>(
						"S#hop", "Hop", "pivot-centered-cell") {
	
					public String getValue(BidirectionalFlow object) {
						Integer hop = object.getReverse() != null ? object
								.getReverse().getHop() : null;
						if (hop == null) {
							return "-";
						}
	
						return hop.toString();
					}
				};
	
				hopCell.setSortable(true);
				hopCell.setHeaderCellGroup(content.getLabel() + " << ",
						reverseCells.size() + 1);
	
				table.getMainRowFormatter().addCell(hopCell);
	
				for (TextCell<BidirectionalFlow> aCell : reverseCells) {
					table.getMainRowFormatter().addCell(aCell);
				}
			}
		}
	}

	/**
	 * Builds every row at once: one per active exporter in list order, paired by address with a
	 * reverse exporter while both directions are shown, then reverse-only exporters. E.g. active
	 * A, B and reverse B, C give rows (A, -), (B, B), (-, C). The result is sent in a
	 * DataLoadedEvent and also returned. With no active exporters only the event carries an empty
	 * list, and null is returned.
	 */
	@Override
	public DataResponse<BidirectionalFlow> get(DataRequest request,
			HasHandlers eventBus) {

		PagerRange range = request.getRange();
		DataResponse<BidirectionalFlow> resp = null;

		if (activeExporters == null || activeExporters.size() == 0) {
			PagerRange emptyRange = new PagerRange(range.getStart(),
					range.getPageSize(), 0);
			eventBus.fireEvent(new DataLoadedEvent(
					new MainDataResponse<BidirectionalFlow>(
							new ArrayList<BidirectionalFlow>(), emptyRange)));
			return resp;
		}

		List<BidirectionalFlow> sortedData = new ArrayList<BidirectionalFlow>();
		HashSet<IPAddress> matched = new HashSet<IPAddress>();

		for (ExporterFlow exporter : activeExporters) {
			ExporterFlow matchingReverse = null;
			// Each active address is recorded so its reverse counterpart is not added a second
			// time below.
			matched.add(exporter.getExporterAddress());

			if (bidirectional.isBidirectional() && reverseExporters != null) {
				matchingReverse = reverseExporters.get(exporter
						.getExporterAddress());
			}
			sortedData.add(new BidirectionalFlow(exporter, matchingReverse));
		}

		// add remaining reverse exporters to the list

		if (bidirectional.isBidirectional() && reverseExporters != null) {
			List<ExporterFlow> remainingExporters = new ArrayList<ExporterFlow>();

			for (IPAddress exporterAddress : reverseExporters.keySet()) {
				if (!matched.contains(exporterAddress)) {
					remainingExporters.add(reverseExporters.get(exporterAddress));
				}
			}

			// Reverse-only exporters are sorted by TTL descending, with a missing TTL counted as 0
			// as in the diagram.
			if (remainingExporters.size() > 0) {
				Collections.sort(remainingExporters,
						new Comparator<ExporterFlow>() {

							@Override
							public int compare(ExporterFlow o1,
									ExporterFlow o2) {
								// An exporter without TTL sorts as TTL 0, as it is drawn.
								return Long.valueOf(o2.getTTL() == null ? 0 : o2.getTTL()).compareTo(o1.getTTL() == null ? 0 : o1.getTTL());
							}
						});

				for (ExporterFlow remaining : remainingExporters) {
					BidirectionalFlow flow = new BidirectionalFlow(null,
							remaining);
					sortedData.add(flow);
				}
			}
		}

		// sort exporters by the specified column

		String sortBy = request.getSortBy();
		Integer dir = request.getSortDir();
		// The four fixed cells have keys without "#", so sorting on them keeps the merged order.
		// Hop keys sort by TTL, descending for a positive direction; metric keys sort by the value
		// calculated over timeframe, ascending for a positive direction. The P or S prefix picks
		// the active or reverse flow, and pairs missing a flow or value compare as equal.
		if (sortBy != null && dir != 0) {
			try {
				final int direction = dir.intValue();
				// Any exception here, from parseShort or from OperationType.valueOf, ends in the
				// empty catch below, so the rows keep their merged order.
				String[] split = request.getSortBy().split("#");
				if (split.length == 2) {

					final String element = split[0];
					Collections.sort(sortedData,
							new Comparator<BidirectionalFlow>() {

								@Override
								public int compare(BidirectionalFlow o1,
										BidirectionalFlow o2) {
									ExporterFlow flow1 = (element.equals("P") ? o1
											.getActive() : o1.getReverse());
									ExporterFlow flow2 = (element.equals("P") ? o2
											.getActive() : o2.getReverse());
									if (flow1 == null || flow2 == null) {
										return 0;
									}
									Long TTL1 = flow1.getTTL();
									Long TTL2 = flow2.getTTL();
									if (TTL1 == null || TTL2 == null) {
										return 0;
									}

									return direction * TTL2.compareTo(TTL1);
								}
							});
				} else if (split.length == 3) {

					final String element = split[0];
					final Short t = Short.parseShort(split[1]);
					final OperationType op = OperationType.valueOf(split[2]);
					Collections.sort(sortedData,
							new Comparator<BidirectionalFlow>() {

								@Override
								public int compare(BidirectionalFlow o1,
										BidirectionalFlow o2) {

									ExporterFlow flow1 = (element.equals("P") ? o1
											.getActive() : o1.getReverse());
									ExporterFlow flow2 = (element.equals("P") ? o2
											.getActive() : o2.getReverse());
									if (flow1 == null || flow2 == null) {
										return 0;
									}

									Long val1 = flow1.getCalculated(t, op,
											timeframe);
									Long val2 = flow2.getCalculated(t, op,
											timeframe);
									if (val1 == null || val2 == null) {
										return 0;
									}

									return direction * val1.compareTo(val2);
								}
							});

				}
			} catch (Exception ex) {

			}
		}

		// Page start and size are echoed back with the total row count.
		PagerRange newRange = new PagerRange(range.getStart(),
				range.getPageSize(), sortedData.size());
		resp = new MainDataResponse<BidirectionalFlow>(sortedData, newRange);

		eventBus.fireEvent(new DataLoadedEvent(resp));

		return resp;
	}

	/**
	 * Exporter rows never have sub-rows.
	 */
	@Override
	public DataResponse<String> getSubData(BidirectionalFlow parent,
			int rowIndex, HasHandlers eventBus) {
		return null;
	}

	/**
	 * Rebuilds columns and chart for the new metric. The diagram does not depend on the metric, so
	 * it is not redrawn. The table refetch runs get again, and its load handler reapplies the
	 * selection.
	 */
	@Override
	public void contentSelection(Content selection) {
		content = selection;
		table.getMainRowFormatter().removeCellsFrom(4);
		addColumns();
		drawChart();
		table.requestPage(0);
	}

	/**
	 * Fills a three-column alarm table: headers in row 0, then one row per alarm from row 1 with a
	 * coloured level badge, the alarm name and a count such as "1 time" or "3 times". Each cell
	 * shows the alarm's condition as its tooltip. With null details the table is only cleared.
	 */
	private void setAlarmDetails(FlexTable table, ConversationAlarmDetails details) {
		table.removeAllRows();
		if (details != null) {
			
			table.setText(0, 0, "Level");
			table.getFlexCellFormatter().setStylePrimaryName(0, 0, style.alarm_heading());
			table.setText(0, 1, "Alarm");
			table.getFlexCellFormatter().setStylePrimaryName(0, 1, style.alarm_heading());
			table.setText(0, 2, "Triggered");
			table.getFlexCellFormatter().setStylePrimaryName(0, 2, style.alarm_heading());
			
			int i = 1;
			for (AlarmDetails detail : details.getAlarms()) {
				Label levelLab = new Label(EventLevels.getNameFor(detail.getLevel()).toUpperCase());
				levelLab.setTitle(detail.getCondition());
				levelLab.setStylePrimaryName(style.alarm_item());
				levelLab.getElement().getStyle().setBackgroundColor(EventLevels.getColorFor(detail.getLevel()));
				levelLab.getElement().getStyle().setColor("#ffffff");
				levelLab.getElement().getStyle().setFontWeight(com.google.gwt.dom.client.Style.FontWeight.BOLD);
				levelLab.getElement().getStyle().setProperty("textAlign", "center");
				table.setWidget(i, 0, levelLab);

				Label alarmLab = new Label(detail.getName());
				alarmLab.setTitle(detail.getCondition());
				alarmLab.setStylePrimaryName(style.alarm_item());
				
				table.setWidget(i, 1, alarmLab);

				Label timesLab = new Label(detail.getCount() + (detail.getCount() > 1 ? " times" : " time"));
				timesLab.setTitle(detail.getCondition());
				timesLab.setStylePrimaryName(style.alarm_item());
				table.setWidget(i, 2, timesLab);

				i++;
			}
		}
	}

	/**
	 * Replaces the displayed range exactly, so after a chart clip the range can shrink as well as
	 * grow.
	 */
	private void setTime(Date start, Date end) {
		this.start = start;
		this.end = end;
		timeSelector.setTime(this.start, this.end);
	}

	/**
	 * Only widens the displayed range: with 10:00 to 11:00 held, a span of 09:50 to 10:30 gives
	 * 09:50 to 11:00. A null field takes the new value as it is.
	 */
	private void adjustTime(Date start, Date end) {

		if (this.start == null || this.start.after(start)) {
			this.start = start;
		}
		if (this.end == null || this.end.before(end)) {
			this.end = end;
		}
		timeSelector.setTime(this.start, this.end);
	}
}
