/*
 * Builds a GWT tab that lists media conversations in a pivot table, one main row per conversation,
 * with that conversation's exporter flows as expandable sub-rows. The constructor binds the UI
 * template, then builds two row formatters cell by cell: one for conversations and one for
 * exporter flows. It installs both on the table and wires the refresh, clear and names buttons to
 * reloads. Cell renderers read shared state at render time: the names toggle and the name map
 * supplied through setNameMappings. Double-clicks fire an item selection and a tab switch through
 * Framework, and refreshView resets the table and clears the interval-changed flag.
 */
package rs.zendenix.icmynet.media.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import rs.zendenix.icmynet.media.client.raw.communication.MediaConversationProxy;
import rs.zendenix.icmynet.media.client.raw.formatter.JitterFormatter;
import rs.zendenix.icmynet.media.client.raw.formatter.PercentFormatter;
import rs.zendenix.icmynet.media.client.raw.formatter.VolumeFormatter;
import rs.zendenix.icmynet.media.client.ui.expander.TableExpander;
import rs.zendenix.icmynet.media.client.ui.status.EventActivityStatus;
import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.media.shared.MapCategory;
import rs.zendenix.icmynet.media.shared.MapKey;
import rs.zendenix.icmynet.media.shared.MediaConversationFilters;
import rs.zendenix.icmynet.media.shared.OperationType;
import rs.zendenix.icmynet.model.media.MediaAlarmStats;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.model.media.MediaFlowType;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.ToggleImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.display.severity.GroupSeverityDisplay;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;
import rs.zendenix.icmynet.view.commons.panel.events.LayoutUpdateEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.PivotPageBrowser;
import rs.zendenix.icmynet.view.commons.pivot.client.PivotTable;
import rs.zendenix.icmynet.view.commons.pivot.client.RowFormatter;
import rs.zendenix.icmynet.view.commons.pivot.client.cells.TextCell;
import rs.zendenix.icmynet.view.commons.pivot.client.cells.WidgetCell;
import rs.zendenix.icmynet.view.commons.pivot.client.css.DefaultPivotTableBundle;
import rs.zendenix.icmynet.view.commons.pivot.client.events.LoadCompleteEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.LoadCompleteHandler;
import rs.zendenix.icmynet.view.commons.pivot.client.events.RowClickEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.RowClickHandler;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.state.ItemSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;

/**
 * Holds only view state; row data comes from the table's data proxy, which is given this tab.
 */
public class RawTab extends Composite {
	interface Binder extends UiBinder<Widget, RawTab> {
	}

	private static Binder uiBinder = GWT.create(Binder.class);

	/**
	 * Scroll container from the template; the page browser goes in its footer, and it is refreshed
	 * whenever the table reports a layout change.
	 */
	@UiField
	CustomScrollPanel scroller;

	@UiField
	ImageButton refresh;

	@UiField
	ImageButton clear;

	/**
	 * When selected, port, protocol, DSCP and interface cells show names from nameMapping instead
	 * of raw numbers. Clicking it disables it until the next load completes.
	 */
	@UiField
	ToggleImageButton names;

	/**
	 * Pivot table whose main rows are MediaConversation objects and whose expandable sub-rows are
	 * ExporterFlow objects.
	 */
	@UiField
	PivotTable<MediaConversation, ExporterFlow> table;

	private PivotPageBrowser pageBrowser;
	private RowFormatter<MediaConversation> conversationFormatter;
	private RowFormatter<ExporterFlow> exporterFormatter;
	/**
	 * Lookup from category and numeric key to a display name. It stays null until setNameMappings
	 * is called, and getMappedValue falls back to the number while it is null.
	 */
	private Map<MapKey, String> nameMapping;

	private ButtonClientBundle bundleInstance = GWT.create(ButtonClientBundle.class);
	/**
	 * Starts true, so hasIntervalChanged reports a change before the first refreshView. It is set
	 * again by setIntervalChanged and cleared only by refreshView.
	 */
	private boolean intervalChange = true;

	@SuppressWarnings("unchecked")
	public RawTab() {
		// Injects the pivot table stylesheet before the widget is built, so the "default-pivot"
		// classes set below have rules to match.
		DefaultPivotTableBundle.INSTANCE.css().ensureInjected();
		// Must run before any @UiField is touched; every later line in the constructor
		// dereferences scroller, table or the buttons.
		initWidget(uiBinder.createAndBindUi(this));

		pageBrowser = new PivotPageBrowser();
		// Places the page browser in the scroller footer with a size argument of 25. setTable
		// below links the browser to the table it pages.
		scroller.setFooterWidget(pageBrowser, 25);
		scroller.setFooterWidgetBackgoundColor("transparent");
		table.enableCellDoubleClickClassHandler(true);
		table.enableDefaultHandlers(true);
		// Twenty conversations per page; requestPage(0) in refreshView asks for the first page of
		// this size.
		table.setPageSize(20);
		conversationFormatter = new RowFormatter<MediaConversation>();
		exporterFormatter = new RowFormatter<ExporterFlow>();
		table.setStylePrimaryName("default-pivot");
		pageBrowser.setTable(table);
		table.enableDefaultHandlers(true);
		// Highlights a clicked main row and passes a hint string. Clicks on exporter sub-rows are
		// ignored, so only conversation rows get the class.
		table.addRowClickHandler(new RowClickHandler() {
			@Override
			public void onClick(RowClickEvent event) {
				if (!event.isSubRowEvent())
					table.setRowClassName(event.getRowIndex(), "test-pivot-highlite",
							true, "Double click to see this conversation");
			}
		});
		// Alarms column: renders a severity display built from the conversation's alarm
		// statistics, bucketed by level.
		WidgetCell<MediaConversation> wgtCell = new WidgetCell<MediaConversation>(
				"alarms", "Alarms", "eventsTable-severity") {

			@Override
			public Widget getWidget(MediaConversation object) {
				// Pre-fills eight zero counts so levels with no statistics still show as 0. The
				// list size, 8, is also the upper bound checked in the loop.
				ArrayList<Integer> alarms = new ArrayList<Integer>();
				for (int i = 0; i < 8; i++) {
					alarms.add(new Integer(0));
				}
				// Each statistic overwrites the slot for its level, so a duplicate level keeps the
				// last count rather than a sum. For example, statistics level 2 count 5 and level
				// 9 count 1 give [0,0,5,0,0,0,0,0]; level 9 is dropped because 9 is not below 8.
				for (MediaAlarmStats item : object.getStatistics()) {
					if (item.getLevel() < alarms.size())
						alarms.set(item.getLevel(), item.getCount());
				}
				return new GroupSeverityDisplay(alarms);
			}

			// Same double-click behaviour as most main-row cells: select this conversation, then
			// fire SwitchTabEvent with 3. Cells for specific metrics below also pass a
			// MediaFlowType code.
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
		};
		conversationFormatter.addCell(wgtCell);
		// Occurrences column: draws the conversation's start and end against the globally selected
		// timeframe, read fresh from Framework state on every render.
		wgtCell = new WidgetCell<MediaConversation>("status", "Occurrences") {

			@Override
			public Widget getWidget(MediaConversation object) {
				Timeframe timeframe = Framework.getState().getTimeframe();
				// Active conversations pass null as the end date, so their end time is not used
				// for the bar.
				return new EventActivityStatus(timeframe.getStart(), timeframe
						.getEnd(), new Date(object.getStartTime()),
						object.getActive() ? null : new Date(object
								.getEndTime()));
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}

		};

		// The group spans 4 cells: this one plus Begin, End and Duration, which are added next.
		// Every setHeaderCellGroup count in this constructor equals the number of consecutive
		// cells it heads, so adjust the count when adding a column inside a group.
		wgtCell.setHeaderCellGroup("Time", 4);
		conversationFormatter.addCell(wgtCell);

		// Begin column: start time in milliseconds, formatted with the client locale's month name,
		// for example "Mar 04, 13:05:09".
		TextCell<MediaConversation> cell = new TextCell<MediaConversation>("StartTime", "Begin", "pivot-centered-cell") {
			public String getValue(MediaConversation object) {
				Date start = new Date(object.getStartTime());
				DateTimeFormat format = DateTimeFormat
						.getFormat("MMM dd, HH:mm:ss");
				return format.format(start);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
		};
		cell.setSortable(true);

		conversationFormatter.addCell(cell);
		cell = new TextCell<MediaConversation>("EndTime", "End", "pivot-centered-cell") {
			public String getValue(MediaConversation object) {
				Date end = new Date(object.getEndTime());
				DateTimeFormat format = DateTimeFormat
						.getFormat("MMM dd, HH:mm:ss");
				return format.format(end);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
		};

		cell.setSortable(true);
		conversationFormatter.addCell(cell);
		// Duration column: whole seconds between start and end time, rendered by
		// DurationFormatter.
		cell = new TextCell<MediaConversation>("Duration", "Duration", "pivot-number-cell") {
			public String getValue(MediaConversation object) {
				// Integer division truncates; a start of 1000 ms and an end of 66500 ms give 65500
				// / 1000 = 65 seconds.
				long duration = (object.getEndTime() - object.getStartTime()) / 1000;
				return DurationFormatter.formatDuration(duration);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
		};

		cell.setSortable(true);
		conversationFormatter.addCell(cell);
		// NBAR application column: null or the literal "unknown" both show "-"; any other value is
		// shown as is.
		cell = new TextCell<MediaConversation>("NBAR", "NBAR") {
			public String getValue(MediaConversation object) {
				if (object.getNBAR() == null
						|| object.getNBAR().equals("unknown"))
					return "-";
				else
					return object.getNBAR();
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
		};
		// Heads NBAR and the following Custom cell; both filter with the same
		// APPLICATION_NAME_FILTER type.
		cell.setHeaderCellGroup("Application", 2);
		cell.setSortable(true);
		cell.setFilterable(true);
		cell.setFilterType(MediaConversationFilters.APPLICATION_NAME_FILTER);
		conversationFormatter.addCell(cell);
		// Custom application column: null or the literal "none" shows "-".
		cell = new TextCell<MediaConversation>("Application", "Custom") {
			public String getValue(MediaConversation object) {
				if (object.getApplication() == null
						|| object.getApplication().equals("none"))
					return "-";
				else
					return object.getApplication();
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
		};
		cell.setSortable(true);
		cell.setFilterable(true);
		cell.setFilterType(MediaConversationFilters.APPLICATION_NAME_FILTER);
		conversationFormatter.addCell(cell);
		// Source IP column: the address's toString text, with an auto-scaled filter box and the IP
		// filter. It heads the two-cell Source group with the port cell after it.
		cell = new TextCell<MediaConversation>("SrcAddr", "IP") {
			@Override
			public String getValue(MediaConversation object) {
				return object.getSrcAddr().toString();
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
		};
		cell.setAutoScaleFilterBox(true);
		cell.setFilterable(true);
		cell.setFilterType(MediaConversationFilters.IP_FILTER);
		cell.setSortable(true);
		cell.setHeaderCellGroup("Source", 2);

		conversationFormatter.addCell(cell);
		// Source port column: the raw number, or the PORT name from nameMapping when the names
		// toggle is selected. The toggle is read on every render, so table.refreshData is enough
		// to switch modes.
		cell = new TextCell<MediaConversation>("SrcPort", "Port", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				if(RawTab.this.names.isSelected()) {
					return getMappedValue(MapCategory.PORT, object
							.getSrcPort());
				} else {
					return object.getSrcPort().toString();
				}
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
		};
		cell.setFilterable(true);
		cell.setFilterType(MediaConversationFilters.PORT_FILTER);
		cell.setSortable(true);

		conversationFormatter.addCell(cell);
		cell = new TextCell<MediaConversation>("DstAddr", "IP") {
			@Override
			public String getValue(MediaConversation object) {
				return object.getDstAddr().toString();
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
		};
		cell.setAutoScaleFilterBox(true);
		cell.setFilterable(true);
		cell.setFilterType(MediaConversationFilters.IP_FILTER);
		cell.setSortable(true);
		cell.setHeaderCellGroup("Destination", 2);

		conversationFormatter.addCell(cell);
		cell = new TextCell<MediaConversation>("DstPort", "Port", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				if(RawTab.this.names.isSelected()) {
					return getMappedValue(MapCategory.PORT, object
							.getDstPort());
				} else {
					return object.getDstPort().toString();
				}
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
		};
		cell.setFilterable(true);
		cell.setFilterType(MediaConversationFilters.PORT_FILTER);
		cell.setSortable(true);

		conversationFormatter.addCell(cell);
		// Protocol column: the protocol number is converted to int and boxed again for lookup in
		// the PROTOCOL category when names are on; otherwise it is the Number's own text.
		cell = new TextCell<MediaConversation>("Protocol", "Number", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				if(RawTab.this.names.isSelected()) {
					return getMappedValue(MapCategory.PROTOCOL, object
							.getProtocol().intValue());
				} else {
					return object.getProtocol().toString();
				}
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
		};
		cell.setFilterable(true);
		cell.setFilterType(MediaConversationFilters.PROTOCOL_FILTER);
		cell.setSortable(true);
		cell.setHeaderCellGroup("Protocol", 1);


		conversationFormatter.addCell(cell);
		
		// SSRC column: null and zero are both shown as "-". The comparison with 0L unboxes the
		// Long, which is why the null check must come first.
		cell = new TextCell<MediaConversation>("SSRC", "SSRC", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				if (object.getSSRC() == null || object.getSSRC() == 0L )
					return "-";
				else
					return object.getSSRC().toString();
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
		};
		cell.setSortable(true);
		cell.setFilterable(true);
		cell.setFilterType(MediaConversationFilters.SSRC_FILTER);
		conversationFormatter.addCell(cell);
		
		// DSCP column: "-" for null, otherwise the DSCP name or number depending on the names
		// toggle.
		cell = new TextCell<MediaConversation>("DSCP", "DSCP", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				if (object.getDSCP() == null )
					return "-";
				else
				{
					if(RawTab.this.names.isSelected()) {
						return getMappedValue(MapCategory.DSCP, object
								.getDSCP().intValue());
					} else {
						return object.getDSCP().toString();
					}
				}
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
			};
			cell.setSortable(true);
			cell.setFilterable(true);
			cell.setFilterType(MediaConversationFilters.DSCP_FILTER);
			conversationFormatter.addCell(cell);
		
		// Id column: "-" for null, otherwise the id's text; sortable and filterable by ID_FILTER.
		cell = new TextCell<MediaConversation>("Id", "ID", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				if (object.getId() == null )
					return "-";
				else
					return object.getId().toString();
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
			};
			cell.setSortable(true);
			cell.setFilterable(true);
			cell.setFilterType(MediaConversationFilters.ID_FILTER);
			conversationFormatter.addCell(cell);

		// Exporter column: an expander whose count is the conversation's exporter count.
		// Activating it asks the table to show the sub-rows for this conversation.
		wgtCell = new WidgetCell<MediaConversation>("exp", "IP") {
			@Override
			public Widget getWidget(final MediaConversation object) {
				// object is final so that this anonymous action can capture the conversation it
				// was rendered for.
				TableExpander expander = new TableExpander(true) {
					@Override
					public void action() {
						table.showSubRows(object);
					}
				};
				expander.setCount(object.getExporterCount());
				return expander;
			}
		};
		wgtCell.setHeaderCellGroup("Exporter", 1);
		conversationFormatter.addCell(wgtCell);

		// Interface In and Out columns always render empty on conversation rows. Their values
		// appear only on exporter sub-rows, through intIn and intOut below.
		cell = new TextCell<MediaConversation>("intin", "In") {
			@Override
			public String getValue(MediaConversation object) {
				return "";
			}
		};
		
		cell.setHeaderCellGroup("Interface", 2);

		conversationFormatter.addCell(cell);
		cell = new TextCell<MediaConversation>("intout", "Out") {
			@Override
			public String getValue(MediaConversation object) {
				return "";
			}
		};
		conversationFormatter.addCell(cell);


		// Bytes column: maximum byte count, formatted with unit "B" and 1024.0 as the third
		// argument. The packet columns use the two-argument form with a null unit.
		cell = new TextCell<MediaConversation>("MaxBytes", "Bytes", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				return VolumeFormatter.format(object
						.getMaxBytes(), "B", 1024.0);
			}
			// Unlike the plain cells, the volume, rate, loss, delay and jitter cells also pass the
			// MediaFlowType code of their metric with the tab switch.
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.CNTR_BYTES.type()));
			}
		};

		cell.setSortable(true);

		cell.setHeaderCellGroup("Volume", 4);
		conversationFormatter.addCell(cell);

		cell = new TextCell<MediaConversation>("MaxMediaBytes", "Media bytes", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				return VolumeFormatter.format(object
						.getMaxMediaBytes(), "B", 1024.0);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.CNTR_MEDIA_BYTES.type()));
			}
		};

		cell.setSortable(true);

		conversationFormatter.addCell(cell);

		// Packet counts pass a null unit, so only the number is formatted, without a unit suffix.
		cell = new TextCell<MediaConversation>("MaxPackets", "Packets", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				return VolumeFormatter.format(object
						.getMaxPackets(), null);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.CNTR_PKTS.type()));
			}
		};
		cell.setSortable(true);

		conversationFormatter.addCell(cell);

		cell = new TextCell<MediaConversation>("MaxMediaPackets", "Media packets",
				"pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				return VolumeFormatter.format(object
						.getMaxMediaPackets(), null);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.CNTR_MEDIA_PKTS.type()));
			}
		};
		cell.setSortable(true);

		conversationFormatter.addCell(cell);

		cell = new TextCell<MediaConversation>("MaxBitRate", "Bit", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				// multiply by 8 for bit rates
				Long maxBitRate = object.getMaxBitRate();
				// The value is scaled to bits before formatting; for example, a stored 1500
				// becomes 12000 with unit "bps". A null rate shows "-" instead of reaching the
				// formatter.
				if (maxBitRate != null)
					return VolumeFormatter.format(8 * maxBitRate, "bps");
				else
					return "-";
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.RATE_BYTES.type()));
			}
		};

		cell.setSortable(true);

		cell.setHeaderCellGroup("Rate", 4);
		conversationFormatter.addCell(cell);

		cell = new TextCell<MediaConversation>("MaxMediaBitRate", "Media bit", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				// multiply by 8 for bit rates
				Long maxMediaBitRate = object
						.getMaxMediaBitRate();
				if (maxMediaBitRate != null)
					return VolumeFormatter.format(8 * maxMediaBitRate, "bps");
				else
					return "-";
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.RATE_MEDIA_BYTES.type()));
			}
		};
		cell.setSortable(true);

		conversationFormatter.addCell(cell);

		cell = new TextCell<MediaConversation>("MaxMediaPacketRate", "Media packet",
				"pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				return VolumeFormatter.format(object
						.getMaxMediaPacketRate(), "pps");
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.RATE_MEDIA_PKTS.type()));
			}
		};
		cell.setSortable(true);

		conversationFormatter.addCell(cell);

		// Media rate variation goes through PercentFormatter, the same as the loss Fraction
		// column.
		cell = new TextCell<MediaConversation>("MaxMediaRateVariation", "Variation",
				"pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				return PercentFormatter.format(object
						.getMaxMediaRateVariation());
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.RATE_VAR_MEDIA_PKTS.type()));
			}
		};
		cell.setSortable(true);

		conversationFormatter.addCell(cell);

		// Loss events are shown unformatted via toString, or "-" when absent. This is the first of
		// five cells in the Loss group.
		cell = new TextCell<MediaConversation>("MaxLossEvents", "Events", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				if (object.getMaxLossEvents() != null)
					return (object.getMaxLossEvents()
							.toString());
				else
					return "-";
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.TRANS_PKTS_LOSS_EVENTS.type()));
			}
		};
		cell.setSortable(true);
		// Heads Events, Packets lost, Packets dropped, Packets expected and Fraction, the five
		// cells added from here.
		cell.setHeaderCellGroup("Loss", 5);
		conversationFormatter.addCell(cell);

		cell = new TextCell<MediaConversation>("MaxPacketLoss", "Packets lost",
				"pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				return VolumeFormatter.format(object
						.getMaxPacketLoss(), null);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.TRANS_PKTS_LOST.type()));
			}
		};
		cell.setSortable(true);

		conversationFormatter.addCell(cell);

		cell = new TextCell<MediaConversation>("PacketDrops", "Packets dropped",
				"pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				return VolumeFormatter.format(object
						.getPacketDrops(), null);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.CNTR_PKTS_DROPPED.type()));
			}
		};
		cell.setSortable(true);

		conversationFormatter.addCell(cell);

		cell = new TextCell<MediaConversation>("MaxPacketExpected", "Packets expected",
				"pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				return VolumeFormatter.format(object
						.getMaxPacketExpected(), null);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.TRANS_PKTS_EXPECT.type()));
			}
		};
		cell.setSortable(true);

		conversationFormatter.addCell(cell);

		// Fraction column: maximum loss rate as a percentage, or "-" when null.
		cell = new TextCell<MediaConversation>("MaxLossRate", "Fraction", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				if (object.getMaxLossRate() != null)
					return PercentFormatter
							.format(object
									.getMaxLossRate());
				else
					return "-";
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.TRANS_PKTS_LOST_RATE.type()));
			}
		};
		cell.setSortable(true);
		conversationFormatter.addCell(cell);
		// RTT column: formatted by JitterFormatter with unit "ms"; alone in the Delay group and
		// filterable with RTT_FILTER.
		cell = new TextCell<MediaConversation>("MaxRTT", "RTT", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				return JitterFormatter.format(object
						.getMaxRTT(), "ms");
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.TRANS_RTT.type()));
			}
		};
		cell.setFilterable(true);
		cell.setFilterType(MediaConversationFilters.RTT_FILTER);
		cell.setSortable(true);
		cell.setHeaderCellGroup("Delay", 1);
		conversationFormatter.addCell(cell);

		// Jitter Min and Max columns use unit "us" and share JITTER_FILTER; the group count of 2
		// covers both.
		cell = new TextCell<MediaConversation>("MinJitter", "Min", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				return JitterFormatter.format(object
						.getMinJitter(), "us");
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.RTP_JITTER_MIN.type()));
			}
		};
		cell.setFilterable(true);
		cell.setFilterType(MediaConversationFilters.JITTER_FILTER);
		cell.setSortable(true);
		cell.setHeaderCellGroup("Jitter", 2);
		conversationFormatter.addCell(cell);

		cell = new TextCell<MediaConversation>("MaxJitter", "Max", "pivot-number-cell") {
			@Override
			public String getValue(MediaConversation object) {
				return JitterFormatter.format(object
						.getMaxJitter(), "us");
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(3,
						MediaFlowType.RTP_JITTER_MAX.type()));
			}
		};
		cell.setFilterable(true);
		cell.setFilterType(MediaConversationFilters.JITTER_FILTER);
		cell.setSortable(true);

		conversationFormatter.addCell(cell);

		// *******************************
		// Subrows
		// ********************************
		// exporter

		TextCell<ExporterFlow> blankCell = new TextCell<ExporterFlow>(15, "") {
			@Override
			public String getValue(ExporterFlow object) {
				return "";
			}
		};
		// The first sub-row cell is created with 15 as its first argument; 15 is also the number
		// of main-row cells added before the Exporter column. From here, sub-row cells follow the
		// main-row columns from Exporter onward, one for one.
		exporterFormatter.addCell(blankCell);
		// Sub-row cell under Exporter: the exporter address text. On double-click it selects the
		// parent conversation, then the flow, then switches with 4.
		TextCell<ExporterFlow> exp = new TextCell<ExporterFlow>("") {
			@Override
			public String getValue(ExporterFlow object) {
				return object.getExporterAddress().toString();
			}
			public void onDoubleClick(Object object, int cell_index) {
				// The sub-row object alone does not carry its conversation, so the parent is
				// fetched from the table and selected first.
				Object parent = ((PivotTable) table).getObjectParent(object);
				Framework.fireEvent(new ItemSelectionEvent(parent));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4));
			}
		};
		exporterFormatter.addCell(exp);
		// Sub-row In interface: "-" when the SNMP index is null, else the index or its INTERFACE
		// name when names are on. intOut below does the same for the Out index.
		TextCell<ExporterFlow> intIn = new TextCell<ExporterFlow>("", "",
				"pivot-centered-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				Long snmpIn = object.getIn();
				if (snmpIn != null) {
					if(RawTab.this.names.isSelected()) {
						return getMappedValue(MapCategory.INTERFACE,  snmpIn.intValue());
					} else {
						return snmpIn.toString();
					}
				} else {
					return "-";
				}
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4));
			}
		};
		exporterFormatter.addCell(intIn);
		TextCell<ExporterFlow> intOut = new TextCell<ExporterFlow>("", "",
				"pivot-centered-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				Long snmpOut = object.getOut();
				if (snmpOut != null) {
					if(RawTab.this.names.isSelected()) {
						return getMappedValue(MapCategory.INTERFACE, snmpOut.intValue());
					} else {
						return snmpOut.toString();
					}
				} else {
					return "-";
				}
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4));
			}
		};
		exporterFormatter.addCell(intOut);

		// Sub-row counters aggregate the flow's samples with OperationType.SUM. The rate,
		// loss-rate, RTT and max-jitter cells use MAXIMUM, and min jitter uses MINIMUM.
		TextCell<ExporterFlow> subcell = new TextCell<ExporterFlow>("", "",
				"pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return VolumeFormatter.format(object.getCalculated(
						Short.valueOf(MediaFlowType.CNTR_BYTES.type()), OperationType.SUM,
						null), "B", 1024.0);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.CNTR_BYTES.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return VolumeFormatter.format(object.getCalculated(
						Short.valueOf(MediaFlowType.CNTR_MEDIA_BYTES.type()), OperationType.SUM,
						null), "B", 1024.0);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.CNTR_MEDIA_BYTES.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return VolumeFormatter.format(object.getCalculated(
						Short.valueOf(MediaFlowType.CNTR_PKTS.type()), OperationType.SUM, null),
						null);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.CNTR_PKTS.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return VolumeFormatter.format(object.getCalculated(
						Short.valueOf(MediaFlowType.CNTR_MEDIA_PKTS.type()), OperationType.SUM,
						null), null);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.CNTR_MEDIA_PKTS.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		// Rate sub-cells take the maximum over the flow, not a sum, and format it directly with
		// "bps" or "pps".
		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return VolumeFormatter.format(object.getCalculated(
						Short.valueOf(MediaFlowType.RATE_BYTES.type()), OperationType.MAXIMUM,
						null), "bps");
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.RATE_BYTES.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return VolumeFormatter.format(object.getCalculated(
						Short.valueOf(MediaFlowType.RATE_MEDIA_BYTES.type()),
						OperationType.MAXIMUM, null), "bps");
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.RATE_MEDIA_BYTES.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return VolumeFormatter.format(object.getCalculated(
						Short.valueOf(MediaFlowType.RATE_MEDIA_PKTS.type()),
						OperationType.MAXIMUM, null), "pps");
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.RATE_MEDIA_PKTS.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return PercentFormatter.format(object.getCalculated(
						Short.valueOf(MediaFlowType.RATE_VAR_MEDIA_PKTS.type()),
						OperationType.MAXIMUM, null));
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.RATE_VAR_MEDIA_PKTS.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		// Loss events on a sub-row are a summed count shown as plain text, with "-" when the
		// calculation yields null.
		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				Long val = object.getCalculated(
						MediaFlowType.TRANS_PKTS_LOSS_EVENTS.type(),
						OperationType.SUM, null);
				if (val == null) {
					return "-";
				} else {
					return val.toString();
				}

			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.TRANS_PKTS_LOSS_EVENTS.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return VolumeFormatter.format(object.getCalculated(
						Short.valueOf(MediaFlowType.TRANS_PKTS_LOST.type()), OperationType.SUM,
						null), null);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.TRANS_PKTS_LOST.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return VolumeFormatter.format(object.getCalculated(
						Short.valueOf(MediaFlowType.CNTR_PKTS_DROPPED.type()), OperationType.SUM,
						null), null);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.CNTR_PKTS_DROPPED.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return VolumeFormatter.format(object.getCalculated(
						Short.valueOf(MediaFlowType.TRANS_PKTS_EXPECT.type()), OperationType.SUM,
						null), null);
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.TRANS_PKTS_EXPECT.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return PercentFormatter.format(object.getCalculated(
						Short.valueOf(MediaFlowType.TRANS_PKTS_LOST_RATE.type()),
						OperationType.MAXIMUM, null));
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.TRANS_PKTS_LOST_RATE.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return JitterFormatter.format(object.getCalculated(
						MediaFlowType.TRANS_RTT.type(), OperationType.MAXIMUM,
						null), "ms");
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.TRANS_RTT.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		// Minimum jitter takes OperationType.MINIMUM of the RTP_JITTER_MIN samples, matching the
		// Min column above it.
		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return JitterFormatter.format(object.getCalculated(
						MediaFlowType.RTP_JITTER_MIN.type(), OperationType.MINIMUM,
						null), "us");
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.RTP_JITTER_MIN.type()));
			}
		};
		exporterFormatter.addCell(subcell);

		subcell = new TextCell<ExporterFlow>("", "", "pivot-number-cell") {
			@Override
			public String getValue(ExporterFlow object) {
				return JitterFormatter.format(object.getCalculated(
						MediaFlowType.RTP_JITTER_MAX.type(), OperationType.MAXIMUM,
						null), "us");
			}
			public void onDoubleClick(Object object, int cell_index) {
				Framework.fireEvent(new ItemSelectionEvent(((PivotTable) table)
						.getObjectParent(object)));
				Framework.fireEvent(new ItemSelectionEvent(object));
				Framework.fireEvent(new SwitchTabEvent(4,
						MediaFlowType.RTP_JITTER_MAX.type()));
			}
		};
		exporterFormatter.addCell(subcell);
		// Both formatters are complete only at this point; they are installed after every cell is
		// added so the table gets the full column list.
		table.setMainRowFormatter(conversationFormatter);
		table.setSubRowFormatter(exporterFormatter);

		// Gives the refresh button normal and disabled images; a click reloads the first page
		// through refreshView.
		refresh.setImageResource(bundleInstance.refresh(),
				bundleInstance.refreshDisabled());
		refresh.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				refreshView();
			}
		});

		// Reloads only when filters exist; with no filters the click does nothing, so no needless
		// request is made.
		clear.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (table.hasFilters()) {
					table.clearFilters();
					refreshView();
				}
			}
		});
		
		// Disables the toggle, then re-renders so every mapped cell re-reads names.isSelected().
		// It stays disabled until the load-complete handler below re-enables it.
		names.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				RawTab.this.names.setEnabled(false);
				table.refreshData();
			}
		});

		// From here the proxy supplies rows for page requests. It is set after the formatters so
		// any load it triggers renders with the full cell set.
		table.setDataProxy(new MediaConversationProxy(this));
		// The only place the names toggle is re-enabled; if a load never completes, the toggle
		// stays disabled.
		table.addLoadCompleteHandler(new LoadCompleteHandler() {
			@Override
			public void onLoadComplete(LoadCompleteEvent event) {
				RawTab.this.names.setEnabled(true);
			}
		});
		// Table layout changes, such as expanded sub-rows or a new page, make the scroller
		// recompute its view.
		table.addLayoutUpdateHandler(new LayoutUpdateEvent.Handler() {
			@Override
			public void onChange() {
				scroller.refresh();
			}
		});
	}

	/**
	 * Marks the interval as changed; the flag stays true until the next refreshView.
	 */
	public void setIntervalChanged() {
		intervalChange = true;
	}

	/**
	 * Reports whether refreshView has run since the last setIntervalChanged, or since construction
	 * if it has never run.
	 */
	public boolean hasIntervalChanged() {
		return intervalChange;
	}

	/**
	 * Full reload: drops cached sub-rows and loaded main rows, then requests page 0. Clearing
	 * first keeps stale exporter rows and conversations from mixing with the new page.
	 */
	public void refreshView() {
		table.clearSubRowsCache();
		table.getMainRowsData().clear();
		// Always returns to the first page, whatever page the browser was showing.
		table.requestPage(0);
		// Cleared once the request has been issued, not when it completes.
		intervalChange = false;
	}
	
	/**
	 * Replaces the whole map rather than merging. Mapped cells use the new names the next time the
	 * table renders.
	 */
	public void setNameMappings(Map<MapKey, String> map) {
		nameMapping = map;
	}
	
	/**
	 * Resolves a numeric key to a display name for the given category. A null key gives "-"; a
	 * missing map or a missing entry gives the number itself, so 443 with no PORT entry shows
	 * "443".
	 */
	private String getMappedValue(MapCategory category, Integer key) {
		if(key == null) {
			return "-";
		}
		if(nameMapping == null) {
			return key.toString();
		}
		// The lookup builds a new MapKey, so it depends on MapKey matching on category and key
		// rather than on object identity.
		String value = nameMapping.get(new MapKey(category, key));
		return value != null ? value : key.toString();
	}

}
