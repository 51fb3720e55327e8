/*
 * Shows a table of top media conversations for the current timeframe. It has fifteen fixed
 * descriptive columns, followed by a value column and a relative bar for whichever metric the
 * content selector picks. The table pulls rows through get, which sends a
 * GetTopConversationsCommand for the selected metric; when the reply arrives, it stores the rows
 * and a name map and fires a DataLoadedEvent back to the table. Changing the metric rebuilds the
 * two trailing columns and reloads. The refresh button and the names toggle also reload, and both
 * are disabled until loading completes. Double-clicking a row publishes it as the selected item
 * and asks for a tab switch.
 */
package rs.zendenix.icmynet.media.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HasHandlers;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.media.client.overview.commands.GetTopConversationsCommand;
import rs.zendenix.icmynet.media.client.overview.commands.GetTopConversationsResponse;
import rs.zendenix.icmynet.media.client.raw.formatter.JitterFormatter;
import rs.zendenix.icmynet.media.client.raw.formatter.PercentFormatter;
import rs.zendenix.icmynet.media.client.raw.formatter.VolumeFormatter;
import rs.zendenix.icmynet.media.client.ui.selector.ContentSelector;
import rs.zendenix.icmynet.media.client.ui.selector.HandlesContentSelection;
import rs.zendenix.icmynet.media.client.ui.status.EventActivityStatus;
import rs.zendenix.icmynet.media.shared.Content;
import rs.zendenix.icmynet.media.shared.MapCategory;
import rs.zendenix.icmynet.media.shared.MapKey;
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
import rs.zendenix.icmynet.view.commons.pivot.client.proxy.PivotDataProxy;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.state.ItemSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;

/**
 * Serves as the table's data proxy and as the content selector's handler, so both widgets call
 * back into this instance.
 */
public class OverviewTab extends Composite implements PivotDataProxy<MediaConversation, String>, HandlesContentSelection {

	interface Binder extends UiBinder<Widget, OverviewTab> {
	}

	private static Binder uiBinder = GWT.create(Binder.class);

	@UiField ImageButton refresh;
	@UiField ToggleImageButton names;
	@UiField ContentSelector content;
	@UiField CustomScrollPanel tableHolder;
	@UiField FlowPanel topNTabButtonsHolder;
	/**
	 * Marked provided so UiBinder uses the table built in the constructor; it has to be assigned
	 * before createAndBindUi runs.
	 */
	@UiField(provided = true)
	PivotTable<MediaConversation, String> table;

	/**
	 * Rows of the latest reply, replaced on every load and set to an empty list when the reply has
	 * none.
	 */
	private List<MediaConversation> data;
	/**
	 * Port, protocol and DSCP names from the latest reply, read by getMappedValue when the names
	 * toggle is on; null until the first reply arrives.
	 */
	private Map<MapKey, String> nameMapping;
	/**
	 * Reference value for the "% of Max" bars, taken from the first row of each reply and reset to
	 * zero for an empty one.
	 */
	private Long maxBatchValue = new Long(0);
	/**
	 * Starts as the same Bytes entry listed first in the Volume group, so the initial columns and
	 * first load match the selector's first choice; the operation codes are OR'ed into one bit
	 * mask.
	 */
	private Content selection = new Content("Bytes", MediaFlowType.CNTR_BYTES, OperationType.MINIMUM.code() | OperationType.AVERAGE.code() | OperationType.MAXIMUM.code() | OperationType.SUM.code(), "B");
	private ButtonClientBundle bundleInstance = GWT.create(ButtonClientBundle.class);
	/**
	 * True until refreshView runs; setIntervalChanged sets it again so a caller can check
	 * hasIntervalChanged to decide whether a reload is due.
	 */
	private boolean intervalChange = true;

	public OverviewTab() {
		DefaultPivotTableBundle.INSTANCE.css().ensureInjected();

		table  = new PivotTable<MediaConversation, String>();
		table.setPageSize(0);

		RowFormatter<MediaConversation> formatter = new RowFormatter<MediaConversation>();

		// Builds eight counts, one per alarm level, all starting at zero, then fills them from the
		// row's statistics; a level 3 entry with count 5 sets index 3 to 5, and levels of 8 or
		// more are ignored.
		WidgetCell<MediaConversation> widgetCell = new WidgetCell<MediaConversation>("alarms", "Alarms", "eventsTable-severity") {			
			public Widget getWidget(MediaConversation object) {
				ArrayList<Integer> alarms = new ArrayList<Integer>();
				for(int i=0;i<8;++i) alarms.add(new Integer(0));
				for(MediaAlarmStats item : object.getStatistics()) {
					if(item.getLevel() < alarms.size()) {
						alarms.set(item.getLevel(), item.getCount());
					}
				}
				return new GroupSeverityDisplay(alarms);
			}
		};
		formatter.addCell(widgetCell);

		// The activity display spans the framework's current timeframe; an active conversation
		// passes a null end date, a finished one passes its end time.
		widgetCell = new WidgetCell<MediaConversation>("status", "Occurrences") {			
			public Widget getWidget(MediaConversation object) {
				Timeframe timeframe = Framework.getState().getTimeframe();
				return new EventActivityStatus(timeframe.getStart(), timeframe.getEnd(), new Date(object.getStartTime()), 
						(object.getActive() ? null : new Date(object.getEndTime())));
			}
		};
		// Places this cell and the next three (Begin, End, Duration) under one shared "Time"
		// header.
		widgetCell.setHeaderCellGroup("Time", 4);
		formatter.addCell(widgetCell);

		TextCell<MediaConversation> textCell = new TextCell<MediaConversation>("begin", "Begin", "pivot-centered-cell") {
			public String getValue(MediaConversation object) {
				Date start = new Date(object.getStartTime());
				// The format object is fetched on every render, so each row shows month, day and
				// 24-hour time of its start.
				DateTimeFormat format = DateTimeFormat.getFormat("MMM dd, HH:mm:ss");
				return format.format(start);
			}
		};
		formatter.addCell(textCell);

		textCell = new TextCell<MediaConversation>("end", "End", "pivot-centered-cell") {
			public String getValue(MediaConversation object) {
				Date end = new Date(object.getEndTime());
				DateTimeFormat format = DateTimeFormat.getFormat("MMM dd, HH:mm:ss");
				return format.format(end);
			}
		};
		formatter.addCell(textCell);

		textCell = new TextCell<MediaConversation>("duration", "Duration", "pivot-number-cell") {
			public String getValue(MediaConversation object) {
				// Start and end are in milliseconds, so dividing by 1000 gives whole seconds;
				// 90500 ms becomes 90.
				long duration = (object.getEndTime() - object.getStartTime()) / 1000;
				return DurationFormatter.formatDuration(duration);
			}
		};
		formatter.addCell(textCell);

		textCell = new TextCell<MediaConversation>("nbar", "NBAR") {
			public String getValue(MediaConversation object) {
				// Both a null and an "unknown" classification show as a dash.
				if(object.getNBAR() == null || object.getNBAR().equals("unknown")) return "-";
				return object.getNBAR();
			}
		};
		// Puts this cell and the following Custom cell under one "Application" header.
		textCell.setHeaderCellGroup("Application", 2);
		formatter.addCell(textCell);	
		
		textCell = new TextCell<MediaConversation>("app", "Custom") {
			public String getValue(MediaConversation object) {
				// Both a null and a "none" application show as a dash.
				if(object.getApplication() == null || object.getApplication().equals("none")) return "-";
				return object.getApplication();
			}
		};
		formatter.addCell(textCell);

		textCell = new TextCell<MediaConversation>("srcIP", "IP") {
			public String getValue(MediaConversation object) {
				return object.getSrcAddr().toString();
			}
		};
		textCell.setAutoScaleFilterBox(true);
		textCell.setHeaderCellGroup("Source", 2);
		formatter.addCell(textCell);

		textCell = new TextCell<MediaConversation>("srcPort", "Port", "pivot-number-cell") {
			public String getValue(MediaConversation object) {
				// The toggle is read at render time, after createAndBindUi has bound it, so each
				// render follows the toggle's current state.
				if(names.isSelected()) {
					return getMappedValue(MapCategory.PORT, object.getSrcPort());
				} else {
					return object.getSrcPort().toString();
				}
			}
		};
		formatter.addCell(textCell);

		textCell = new TextCell<MediaConversation>("dstIP", "IP") {
			public String getValue(MediaConversation object) {
				return object.getDstAddr().toString();
			}
		};
		textCell.setAutoScaleFilterBox(true);
		textCell.setHeaderCellGroup("Destination", 2);
		formatter.addCell(textCell);

		textCell = new TextCell<MediaConversation>("dstPort", "Port", "pivot-number-cell") {
			public String getValue(MediaConversation object) {
				if(names.isSelected()) {
					return getMappedValue(MapCategory.PORT, object.getDstPort());
				} else {
					return object.getDstPort().toString();
				}
			}
		};
		formatter.addCell(textCell);

		textCell = new TextCell<MediaConversation>("protocol", "Protocol", "pivot-number-cell") {
			public String getValue(MediaConversation object) {
				if(names.isSelected()) {
					// The protocol is passed as an int key so it matches the map's key type.
					return getMappedValue(MapCategory.PROTOCOL, object.getProtocol().intValue());
				} else {
					return object.getProtocol().toString();
				}
			}
		};
		formatter.addCell(textCell);

		textCell = new TextCell<MediaConversation>("ssrc", "SSRC", "pivot-number-cell") {
			public String getValue(MediaConversation object) {
				// An SSRC of zero is treated like a missing one and shown as a dash.
				if(object.getSSRC() == null || object.getSSRC().longValue() == 0) return "-";
				return object.getSSRC().toString();
			}
		};
		formatter.addCell(textCell);	

		textCell = new TextCell<MediaConversation>("dscp", "DSCP", "pivot-number-cell") {
			public String getValue(MediaConversation object) {
				// The null check comes before the toggle check, so a missing DSCP shows a dash
				// whether names are on or off.
				if(object.getDSCP() == null) return "-";
				if(names.isSelected()) {
					return getMappedValue(MapCategory.DSCP, object.getDSCP().intValue());
				} else {
					return object.getDSCP().toString();
				}
			}
		};
		formatter.addCell(textCell);

		textCell = new TextCell<MediaConversation>("id", "ID", "pivot-number-cell") {
			public String getValue(MediaConversation object) {
				if(object.getId() == null) return "-";
				return object.getId().toString();
			}
		};
		formatter.addCell(textCell);

		// Fifteen fixed cells exist at this point, indices 0 to 14; contentSelection depends on
		// that count.
		table.setMainRowFormatter(formatter);

		// Appends the value and bar cells for the default selection after the fixed cells.
		addColumn();

		table.setDataProxy(this);

		// Has to follow the table setup because the table is a provided field; template-bound
		// fields such as refresh, names and content are only usable after this call.
		initWidget(uiBinder.createAndBindUi(this));

		topNTabButtonsHolder.setStylePrimaryName("tab-buttons-holder-bcg");
		refresh.setImageResource(bundleInstance.refresh(), bundleInstance.refreshDisabled());		
		refresh.addClickHandler(new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				refreshView();
			}
		});	

		// The toggle disables itself before the table refreshes and is turned back on by the
		// load-complete handler below.
		names.addClickHandler(new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				names.setEnabled(false);
				table.refreshData();
			}
		});

		table.setStylePrimaryName("test-pivot");
		table.setStylePrimaryName("default-pivot");

		// Each group becomes one section of the selector; the bit mask lists the operations a
		// metric offers, e.g. loss counts offer only SUM while rates offer MINIMUM, AVERAGE and
		// MAXIMUM.
		List<Content> contentGroup = new ArrayList<Content>();
		contentGroup.add(new Content("Bytes", MediaFlowType.CNTR_BYTES, OperationType.MINIMUM.code() | OperationType.AVERAGE.code() | OperationType.MAXIMUM.code() | OperationType.SUM.code(), "B"));
		contentGroup.add(new Content("Packets", MediaFlowType.CNTR_PKTS, OperationType.MINIMUM.code() | OperationType.AVERAGE.code() | OperationType.MAXIMUM.code() | OperationType.SUM.code()));
		contentGroup.add(new Content("Media bytes", MediaFlowType.CNTR_MEDIA_BYTES, OperationType.MINIMUM.code() | OperationType.AVERAGE.code() | OperationType.MAXIMUM.code() | OperationType.SUM.code(), "B"));
		contentGroup.add(new Content("Media packets", MediaFlowType.CNTR_MEDIA_PKTS, OperationType.MINIMUM.code() | OperationType.AVERAGE.code() | OperationType.MAXIMUM.code() | OperationType.SUM.code()));
		content.addContentGroup("Volume", contentGroup);

		contentGroup = new ArrayList<Content>();
		contentGroup.add(new Content("Bit rate", MediaFlowType.RATE_BYTES, OperationType.MINIMUM.code() | OperationType.AVERAGE.code() | OperationType.MAXIMUM.code(), "bps"));
		contentGroup.add(new Content("Media bit rate", MediaFlowType.RATE_MEDIA_BYTES, OperationType.MINIMUM.code() | OperationType.AVERAGE.code() | OperationType.MAXIMUM.code(), "bps"));
		contentGroup.add(new Content("Media packet rate", MediaFlowType.RATE_MEDIA_PKTS, OperationType.MINIMUM.code() | OperationType.AVERAGE.code() | OperationType.MAXIMUM.code(), "pps"));
		contentGroup.add(new Content("Rate variation", MediaFlowType.RATE_VAR_MEDIA_PKTS, OperationType.MINIMUM.code() | OperationType.AVERAGE.code() | OperationType.MAXIMUM.code()));
		content.addContentGroup("Rate", contentGroup);

		contentGroup = new ArrayList<Content>();
		contentGroup.add(new Content("Loss events", MediaFlowType.TRANS_PKTS_LOSS_EVENTS, OperationType.SUM.code()));
		contentGroup.add(new Content("Packets lost", MediaFlowType.TRANS_PKTS_LOST, OperationType.SUM.code()));
		contentGroup.add(new Content("Packets dropped", MediaFlowType.CNTR_PKTS_DROPPED, OperationType.SUM.code()));
		contentGroup.add(new Content("Packets expected", MediaFlowType.TRANS_PKTS_EXPECT, OperationType.SUM.code()));
		contentGroup.add(new Content("Loss fraction", MediaFlowType.TRANS_PKTS_LOST_RATE, OperationType.MINIMUM.code() | OperationType.AVERAGE.code() | OperationType.MAXIMUM.code()));
		content.addContentGroup("Loss", contentGroup);

		contentGroup = new ArrayList<Content>();
		contentGroup.add(new Content("Max Jitter", MediaFlowType.RTP_JITTER_MAX, OperationType.MAXIMUM.code() | OperationType.MINIMUM.code(), "us"));
		contentGroup.add(new Content("Min Jitter", MediaFlowType.RTP_JITTER_MIN, OperationType.MAXIMUM.code() | OperationType.MINIMUM.code(), "us"));
		contentGroup.add(new Content("RTT", MediaFlowType.TRANS_RTT, OperationType.MINIMUM.code() | OperationType.MAXIMUM.code(), "ms"));
		content.addContentGroup("Delay", contentGroup);

		// Routes the selector's choices to contentSelection.
		content.setHandler(this);

		// Re-enables the two controls that refreshView and the names toggle disable.
		table.addLoadCompleteHandler(new LoadCompleteHandler() {
			public void onLoadComplete(LoadCompleteEvent event) {
				refresh.setEnabled(true);
				names.setEnabled(true);
			}
		});

		table.addRowClickHandler(new RowClickHandler() {
			public void onClick(RowClickEvent event) {
				// Highlights the clicked row and attaches a hint that a double click opens it.
				table.setRowClassName(event.getRowIndex(), "test-pivot-highlite", true, "Double click to see this conversation");
			}			
		});

		table.addRowDoubleClickHandler(new RowDoubleClickEvent.Handler() {			
			public void onDoubleClick(RowDoubleClickEvent event) {
				// update selection and switch tab
				Framework.fireEvent(new ItemSelectionEvent(event.getRowObject()));
				Framework.fireEvent(new SwitchTabEvent(3));
			}
		});

		// Lets the scroll container recompute itself whenever the table's layout changes.
		table.addLayoutUpdateHandler(new LayoutUpdateEvent.Handler() {
			
			@Override
			public void onChange() {
				tableHolder.refresh();
			}
		});
		
	}

	public void setIntervalChanged() {
		this.intervalChange = true;
	}
	
	public boolean hasIntervalChanged() {
		return this.intervalChange;
	}

	@Override
	public void contentSelection(Content content) {
		selection = content;
		
		table.getMainRowFormatter().removeCellsFrom(15);
		addColumn();
		
		// Reloads so that values, bars and maxBatchValue come from a reply for the new metric.
		refreshView();
	}
	
	@Override
	public DataResponse<MediaConversation> get(final DataRequest request, final HasHandlers eventBus) {
		GetTopConversationsCommand cmd = new GetTopConversationsCommand(Framework.getSession("medianet"), Framework.getState().getTimeframe(), selection.getType());
		Framework.execute(cmd, new ServiceResponse<GetTopConversationsResponse>() {
			@Override
			public void onResponse(GetTopConversationsResponse result) {
				PagerRange range = request.getRange();
				PagerRange newRange;
				DataResponse<MediaConversation> resp = null;
				// State is updated before either branch, so cells rendered from the fired event
				// see the new rows and name map.
				data = result.getTop();
				nameMapping = result.getMap();
				// A missing or empty reply resets the max so bars read 0%, re-enables both
				// controls here, and reports a range with a total of zero.
				if (data == null || data.size() == 0) {
					// empty result set
					maxBatchValue = new Long(0);
					data = new ArrayList<MediaConversation>();
					refresh.setEnabled(true);
					names.setEnabled(true);
					newRange = new PagerRange(range.getStart(), range.getPageSize(), 0);
					resp = new MainDataResponse<MediaConversation>(data, newRange);
					eventBus.fireEvent(new DataLoadedEvent(resp));
				} else {
					// set max value on first item
					maxBatchValue = numericalValueForType(data.get(0),selection.getType());
					
					// requested range differs from total result set
					newRange = new PagerRange(range.getStart(), data.size());
					// The range keeps the requested start and reports the reply's row count, so
					// the table sees every returned row.
					resp = new MainDataResponse<MediaConversation>(data, newRange);
					eventBus.fireEvent(new DataLoadedEvent(resp));
				}
			}
		});
		return null;
	}

	@Override
	public DataResponse<String> getSubData(MediaConversation parent, int rowIndex, HasHandlers eventBus) {
		// Conversations have no child rows, so no sub-data is ever returned.
		return null;
	}

	/**
	 * Disables both controls until the load-complete handler turns them back on, asks the table
	 * for its first page (which leads to get), then clears the interval flag.
	 */
	public void refreshView() {
		refresh.setEnabled(false);
		names.setEnabled(false);
		table.requestPage(0);
		intervalChange = false;
	}

	/**
	 * Returns a dash for a null key, the plain number when no map has arrived or the key has no
	 * entry, and the mapped name otherwise; a port 80 with no entry in the map shows "80".
	 */
	private String getMappedValue(MapCategory category, Integer key) {
		if(key == null) return "-";
		if(nameMapping == null) return key.toString();

		String value = nameMapping.get(new MapKey(category, key));
		return value != null ? value : key.toString();
	}
	
	/**
	 * Copies type and units into finals so each cell keeps the metric it was built for even after
	 * selection changes. Cell ids come from the numeric type, with "_bar" added for the bar cell,
	 * and the header group spans both cells under the metric's label.
	 */
	private void addColumn() {
		final Short type = selection.getType();
		final String units = selection.getUnits();
		TextCell<MediaConversation> cell = new TextCell<MediaConversation>(type.toString(), "Value") {
			public String getValue(MediaConversation object) {
				return valueForType(object, type, units);
			}
		};
		cell.setHeaderCellGroup(selection.getLabel(), 2);		
		table.getMainRowFormatter().addCell(cell);

		WidgetCell<MediaConversation> barCell = new WidgetCell<MediaConversation>(type.toString() + "_bar", "% of Max") {
			public Widget getWidget(MediaConversation object) {
				return createBarWidget(numericalValueForType(object,type));
			}
		};
		table.getMainRowFormatter().addCell(barCell);

	}
	
	/**
	 * Chooses the field by comparing the type code with each MediaFlowType in turn; an unmatched
	 * type gives a dash. Byte counters pass 1024 as an extra formatter argument while packet
	 * counts do not, and bit rates multiply the stored byte rate by 8, so 1500 becomes 12000
	 * before formatting, with a null rate shown as a dash.
	 */
	private String valueForType(MediaConversation object, Short type, String units) {
		StringBuffer sb = new StringBuffer();
		if(type.shortValue() == MediaFlowType.CNTR_BYTES.type()) {
			sb.append(VolumeFormatter.format(object.getMaxBytes(), units, 1024));
		} else if(type.shortValue() == MediaFlowType.CNTR_MEDIA_BYTES.type()) {
			sb.append(VolumeFormatter.format(object.getMaxMediaBytes(), units, 1024));
		} else if(type.shortValue() == MediaFlowType.CNTR_MEDIA_PKTS.type()) {
			sb.append(VolumeFormatter.format(object.getMaxMediaPackets(), units));
		} else if(type.shortValue() == MediaFlowType.CNTR_PKTS.type()) {
			sb.append(VolumeFormatter.format(object.getMaxPackets(), units));
		} else if(type.shortValue() == MediaFlowType.CNTR_PKTS_DROPPED.type()) {
			sb.append(VolumeFormatter.format(object.getPacketDrops(), units));
		} else if(type.shortValue() == MediaFlowType.RATE_BYTES.type()) {
			if(object.getMaxBitRate() != null) {
				sb.append(VolumeFormatter.format(object.getMaxBitRate() * 8, units));
			} else {
				sb.append("-");
			}
		} else if(type.shortValue() == MediaFlowType.RATE_MEDIA_BYTES.type()) {
			if(object.getMaxMediaBitRate() != null) {
				sb.append(VolumeFormatter.format(object.getMaxMediaBitRate() * 8, units));
			} else {
				sb.append("-");
			}
		} else if(type.shortValue() == MediaFlowType.RATE_MEDIA_PKTS.type()) {
			sb.append(VolumeFormatter.format(object.getMaxMediaPacketRate(), units));
		} else if(type.shortValue() == MediaFlowType.RATE_VAR_MEDIA_PKTS.type()) {
			// Rate variation and loss fraction go through the percent formatter and take no units.
			sb.append(PercentFormatter.format(object.getMaxMediaRateVariation()));
		} else if(type.shortValue() == MediaFlowType.RTP_JITTER_MIN.type()) {
			sb.append(JitterFormatter.format(object.getMinJitter(), units));
		} else if(type.shortValue() == MediaFlowType.RTP_JITTER_MAX.type()) {
			sb.append(JitterFormatter.format(object.getMaxJitter(), units));
		} else if(type.shortValue() == MediaFlowType.TRANS_PKTS_EXPECT.type()) {
			sb.append(VolumeFormatter.format(object.getMaxPacketExpected(), units));
		} else if(type.shortValue() == MediaFlowType.TRANS_PKTS_LOSS_EVENTS.type()) {
			sb.append(VolumeFormatter.format(object.getMaxLossEvents(), units));
		} else if(type.shortValue() == MediaFlowType.TRANS_PKTS_LOST.type()) {
			sb.append(VolumeFormatter.format(object.getMaxPacketLoss(), units));
		} else if(type.shortValue() == MediaFlowType.TRANS_PKTS_LOST_RATE.type()) {
			sb.append(PercentFormatter.format(object.getMaxLossRate()));
		} else if(type.shortValue() == MediaFlowType.TRANS_RTT.type()) {
			sb.append(JitterFormatter.format(object.getMaxRTT(), units));
		} else {
			sb.append("-");
		}
		return sb.toString();
	}
	
	/**
	 * Follows the same branches as valueForType but returns raw numbers for the bars and for
	 * maxBatchValue. Null rates become zero, byte rates are multiplied by 8 as in the text, and
	 * the two fractional values are cut to whole numbers by intValue, so 37.9 becomes 37.
	 */
	private Long numericalValueForType(MediaConversation object, Short type) {
		if(type.shortValue() == MediaFlowType.CNTR_BYTES.type()) {
			return object.getMaxBytes();
		} else if(type.shortValue() == MediaFlowType.CNTR_MEDIA_BYTES.type()) {
			return object.getMaxMediaBytes();
		} else if(type.shortValue() == MediaFlowType.CNTR_MEDIA_PKTS.type()) {
			return object.getMaxMediaPackets();
		} else if(type.shortValue() == MediaFlowType.CNTR_PKTS.type()) {
			return object.getMaxPackets();
		} else if(type.shortValue() == MediaFlowType.CNTR_PKTS_DROPPED.type()) {
			return object.getPacketDrops();
		} else if(type.shortValue() == MediaFlowType.RATE_BYTES.type()) {
			if(object.getMaxBitRate() != null) {
				return object.getMaxBitRate() * 8;
			} else {
				return new Long(0);
			}
		} else if(type.shortValue() == MediaFlowType.RATE_MEDIA_BYTES.type()) {
			if(object.getMaxMediaBitRate() != null) {
				return object.getMaxMediaBitRate() * 8;
			} else {
				return new Long(0);
			}
		} else if(type.shortValue() == MediaFlowType.RATE_MEDIA_PKTS.type()) {
			return object.getMaxMediaPacketRate();
		} else if(type.shortValue() == MediaFlowType.RATE_VAR_MEDIA_PKTS.type()) {
			if(object.getMaxMediaRateVariation() != null) {
				return new Long(object.getMaxMediaRateVariation().intValue());
			} else {
				return new Long(0);
			}
		} else if(type.shortValue() == MediaFlowType.RTP_JITTER_MIN.type()) {
			return object.getMinJitter();
		} else if(type.shortValue() == MediaFlowType.RTP_JITTER_MAX.type()) {
			return object.getMaxJitter();
		} else if(type.shortValue() == MediaFlowType.TRANS_PKTS_EXPECT.type()) {
			return object.getMaxPacketExpected();
		} else if(type.shortValue() == MediaFlowType.TRANS_PKTS_LOSS_EVENTS.type()) {
			return object.getMaxLossEvents();
		} else if(type.shortValue() == MediaFlowType.TRANS_PKTS_LOST.type()) {
			return object.getMaxPacketLoss();
		} else if(type.shortValue() == MediaFlowType.TRANS_PKTS_LOST_RATE.type()) {
			if(object.getMaxLossRate() != null) {
				return new Long(object.getMaxLossRate().intValue());
			} else {
				return new Long(0);
			}
		} else if(type.shortValue() == MediaFlowType.TRANS_RTT.type()) {
			return object.getMaxRTT();
		} else {
			return new Long(0);
		}
	}
	
	/**
	 * Draws a 100-pixel track holding a filled bar whose width in pixels equals the percentage,
	 * and overlays a centered label at 0,0. A value of 512 against a max of 2048 gives 25.0, so
	 * the bar is 25px wide and the label reads "25.0%".
	 */
	private Widget createBarWidget(Long value) {
		AbsolutePanel root = new AbsolutePanel();

		FlowPanel base = new FlowPanel();
		base.getElement().getStyle().setBackgroundColor("transparent");
		base.setWidth("100px");
		base.setHeight("12px");
		SimplePanel bar = new SimplePanel();
		Double percent = 0.0;
		// Without a positive maximum, as after an empty reply, every bar stays at 0%.
		if (maxBatchValue != null && maxBatchValue > 0) {
			percent = new Double(value*100)/new Double(maxBatchValue);
		}
		// A row larger than the first row's value would pass 100, so it is capped here and both
		// the bar and the label stop at 100.
		if (percent > 100) percent = 100.0;
		bar.setWidth(percent.intValue() + "px");
		bar.setHeight("12px");
		bar.getElement().getStyle().setBackgroundColor("#8eb9e6");
		base.add(bar);
		root.add(base);

		Label numeric = new Label();
		numeric.setWidth("100px");
		numeric.setHeight("12px");
		numeric.getElement().getStyle().setProperty("textAlign", "center");
		numeric.setText(NumberFormat.getFormat("##0.0").format(percent) + "%");
		root.add(numeric, 0, 0);

		return root.asWidget();
	}

}
