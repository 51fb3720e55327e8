/*
 * Shows alarm events for the framework's current timeframe in a paged pivot table and reloads it
 * on a repeating timer. The constructor builds two row formatters, one for top-level rows and one
 * for the rows expanded under a group. It then registers this class as the table's data proxy,
 * starts the timer and requests page 0. get and getSubData send GetAllEventsCommand
 * asynchronously, always return null, and hand their results to the table by firing
 * DataLoadedEvent on the supplied bus. get also stores three grouping maps keyed by
 * "activator:source", and every cell renderer reads them to choose between a single-event display
 * and a group display. Double-clicking any data cell pauses the timer, asks the server for the
 * related conversation or exporter, then fires selection and tab-switch events.
 */
package rs.zendenix.icmynet.media.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HasHandlers;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.media.client.alarm.events.GetAllEventsCommand;
import rs.zendenix.icmynet.media.client.alarm.events.GetAllEventsResponse;
import rs.zendenix.icmynet.media.client.alarm.events.GetConversationForEventCommand;
import rs.zendenix.icmynet.media.client.alarm.events.GetConversationForEventResponse;
import rs.zendenix.icmynet.media.client.alarm.events.GetExporterDataForEventCommand;
import rs.zendenix.icmynet.media.client.alarm.events.GetExporterDataForEventResponse;
import rs.zendenix.icmynet.media.client.ui.expander.EventsTableExpander;
import rs.zendenix.icmynet.media.client.ui.status.EventActivityStatus;
import rs.zendenix.icmynet.media.client.ui.status.EventGroupActivityStatus;
import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.media.shared.alarm.events.filters.EventTableFilters;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.ToggleImageButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.display.severity.EventLevels;
import rs.zendenix.icmynet.view.commons.display.severity.GroupSeverityDisplay;
import rs.zendenix.icmynet.view.commons.display.severity.SimpleSeverityDisplay;
import rs.zendenix.icmynet.view.commons.input.CustomListBox;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;
import rs.zendenix.icmynet.view.commons.panel.events.LayoutUpdateEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.PagerRange;
import rs.zendenix.icmynet.view.commons.pivot.client.PivotPageBrowser;
import rs.zendenix.icmynet.view.commons.pivot.client.PivotTable;
import rs.zendenix.icmynet.view.commons.pivot.client.RowFormatter;
import rs.zendenix.icmynet.view.commons.pivot.client.cells.TextCell;
import rs.zendenix.icmynet.view.commons.pivot.client.cells.WidgetCell;
import rs.zendenix.icmynet.view.commons.pivot.client.css.DefaultPivotTableBundle;
import rs.zendenix.icmynet.view.commons.pivot.client.data.DataRequest;
import rs.zendenix.icmynet.view.commons.pivot.client.data.DataResponse;
import rs.zendenix.icmynet.view.commons.pivot.client.data.MainDataResponse;
import rs.zendenix.icmynet.view.commons.pivot.client.data.SubrowDataResponse;
import rs.zendenix.icmynet.view.commons.pivot.client.events.DataLoadedEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.FilterEnterEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.LoadCompleteEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.LoadCompleteHandler;
import rs.zendenix.icmynet.view.commons.pivot.client.events.RowClickEvent;
import rs.zendenix.icmynet.view.commons.pivot.client.events.RowClickHandler;
import rs.zendenix.icmynet.view.commons.pivot.client.proxy.PivotDataProxy;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.state.ItemSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;

/**
 * Event table, loads events on refresh and on auto refresh
 * Initialize all the buttons for auto refresh, view refresh and setting parameters
 */
public class AlarmsTab extends Composite implements
		PivotDataProxy<Event, Event> {

	interface Binder extends UiBinder<Widget, AlarmsTab> {
	}

	/**
	 * Created once through GWT deferred binding and shared by every instance of the tab.
	 */
	private static Binder uiBinder = GWT.create(Binder.class);

	/**
	 * Injected by the binder during initWidget(uiBinder.createAndBindUi(this)); each is null
	 * before that call, which is why binding is the constructor's first real step.
	 */
	@UiField DockLayoutPanel alarms_dock_main;
	@UiField CustomScrollPanel eventsTableHolder;
	@UiField CustomScrollPanel eventStateWidgetHolder;
	@UiField LayoutPanel centarLayout;
	@UiField HTMLPanel glass_panel;

	/**
	 * Auto-refresh controls. createAndScheduleTimer and the interval change handler show pause and
	 * hide resume; pauseTimer does the reverse, so normally only one of the two is visible.
	 */
	@UiField ImageButton refresh;
	@UiField ImageButton pause;
	@UiField ImageButton resume;

	/**
	 * allBtn and activeBtn form a two-way choice that get sends as "All" or "Active"; groupBtn
	 * decides whether get asks the server for grouped events.
	 */
	@UiField ToggleImageButton allBtn;
	@UiField ToggleImageButton activeBtn;
	@UiField ToggleImageButton groupBtn;

	/**
	 * Item values are refresh intervals in whole seconds, stored as Integer by
	 * initAutoRefreshParameters and cast back when read.
	 */
	@UiField CustomListBox autoRefreshParameterList;
	
	private PivotTable<Event, Event> eventsTable;
	private PivotPageBrowser pageBrowser;
	/**
	 * eventFormatter renders top-level rows and may gain an expander column at index 0 when data
	 * is grouped; subEventFormatter renders the individual occurrences shown under a group.
	 */
	private RowFormatter<Event> eventFormatter;
	private RowFormatter<Event> subEventFormatter;

	private ButtonClientBundle bundleInstance = GWT
			.create(ButtonClientBundle.class);

	/**
	 * Occurrence count per group key, built as activator description + ":" + source description
	 * and replaced on every get response. Null means the last response was not grouped; every
	 * main-row renderer tests this first and falls back to single-event output.
	 */
	private HashMap<String, Integer> numOfOccurrencesPerEvent;
	/**
	 * Per-key list handed whole to GroupSeverityDisplay; it is read only while
	 * numOfOccurrencesPerEvent is non-null.
	 */
	private HashMap<String, List<Integer>> levelCounters;
	/**
	 * Per-key date list passed to EventGroupActivityStatus, used only for groups with more than
	 * one occurrence.
	 */
	private HashMap<String, List<Date>> groupDurations;

	/**
	 * Repeating refresh timer. createAndScheduleTimer replaces it with a new instance and
	 * pauseTimer cancels it; because the constructor creates it, it is non-null by the time any
	 * handler runs.
	 */
	private Timer timer;

	/**
	 * Step order matters here. The UI must be bound before any field is used, and the interval
	 * list must be filled before the timer reads its selection. Both formatters and the data proxy
	 * must also be in place before the final refreshView requests the first page.
	 */
	public AlarmsTab() {
		// Load the pivot CSS bundle
		// Do this first so it applies to all pivot tables on the page
		DefaultPivotTableBundle.INSTANCE.css().ensureInjected();

		// Main composite
		initWidget(uiBinder.createAndBindUi(this));
		// Style names for the two scroll holders declared in the binder template.
		eventsTableHolder.setStylePrimaryName("tab-table-layer");
		eventStateWidgetHolder.setStylePrimaryName("event-state-widget-layer");

		// initAutoRefreshParameters must run here, before createAndScheduleTimer at the end of the
		// constructor, because that method reads the list's selected index.
		initShowParameters();
		initStructureParameters();
		initAutoRefreshParameters();

		// Button setup and handlers
		refresh.setImageResource(bundleInstance.refresh(),
				bundleInstance.refreshDisabled());
		// A manual refresh reloads from page 0; refreshView disables this button until a load
		// completes or a response arrives.
		refresh.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				refreshView();
			}
		});
		refresh.addStyleName("alarm-tab-refresh");

		pause.setTitle("Pause alarm auto refresh");
		pause.setImageResource(bundleInstance.pause(),
				bundleInstance.pauseDisabled());
		// Pausing only cancels the timer and swaps the buttons; the table keeps its current data.
		pause.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				pauseTimer();
			}
		});

		resume.setTitle("Resume alarm auto refresh");
		resume.setImageResource(bundleInstance.play(),
				bundleInstance.playDisabled());
		// Resume builds a fresh timer instead of reusing the cancelled one, then reloads at once
		// rather than waiting a full interval.
		resume.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				createAndScheduleTimer();
				refreshView();
			}
		});

		activeBtn.setWidth("60px");
		allBtn.setWidth("60px");

		// Radio behaviour plus the click handlers below make selecting one button clear the other.
		// Active starts selected, so the first request asks for "Active" events.
		activeBtn.setRadioButtonBehavior(true);
		allBtn.setRadioButtonBehavior(true);

		activeBtn.setSelected(true);
		allBtn.setSelected(false);

		// The inner edges are squared off and the left margin removed so the pair renders as one
		// joined control.
		activeBtn.setRightRoundButton(false);
		allBtn.setLeftRoundButton(false);
		allBtn.getElement().getStyle().setMarginLeft(0.0, Style.Unit.PX);

		// Grouping starts on, so the first request asks for ALARM_CONVERSATION grouping and a
		// grouped response adds the "#" expander column.
		groupBtn.setSelected(true);
		groupBtn.setWidth("60px");
		groupBtn.setTitle("Group by Alarm - Conversation");

		// A reload happens only when the choice actually changes. Clicking All while it is already
		// selected finds activeBtn unselected and skips the refresh; the Active handler below
		// mirrors this.
		allBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (activeBtn.isSelected()) {
					activeBtn.setSelected(false);
					refreshView();
				}
			}
		});
		activeBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (allBtn.isSelected()) {
					allBtn.setSelected(false);
					refreshView();
				}
			}
		});
		// groupBtn toggles on every click; get reads its new state on the reload triggered here.
		groupBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				refreshView();
			}
		});
		
		// Changing the interval reschedules the current timer, even one that pauseTimer cancelled,
		// and flips the buttons back to the running state. GWT's scheduleRepeating replaces any
		// earlier schedule. For example, choosing "30 sec" reads value 30 and schedules every
		// 30000 ms.
		autoRefreshParameterList.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				CustomListBox autoRefresh = (CustomListBox) event.getSource();
				pause.setVisible(true);
				resume.setVisible(false);
				timer.scheduleRepeating((Integer) autoRefresh.getValue(
						autoRefresh.getSelectedIndex()) * 1000);
			}
		});

		// Table and widgets setup
		eventsTable = new PivotTable<Event, Event>();
		eventsTable.setStylePrimaryName("default-pivot");
		// 25 rows per page; get copies the page size from the request range into the range it
		// reports back.
		eventsTable.setPageSize(25);

		// Pager in the scroll holder's footer, bound to this table so page changes go through the
		// same data proxy.
		pageBrowser = new PivotPageBrowser();
		pageBrowser.setTable(eventsTable);
		pageBrowser.setStylePrimaryName("eventsTable-pageBrowser");
		pageBrowser.setPageListWidth(120);

		eventFormatter = new RowFormatter<Event>();
		subEventFormatter = new RowFormatter<Event>();

		// Set styles for highlighting of rows
		eventsTable.enableCellClickClassHandler(true);
		eventsTable.enableCellDoubleClickClassHandler(true);

		// Use the default sort handler
		eventsTable.enableDefaultSortHandler(true);
		
		// Only top-level rows get the highlight class and the double-click hint; clicks on sub
		// rows are ignored here.
		eventsTable.addRowClickHandler(new RowClickHandler() {
			public void onClick(RowClickEvent event) {
				if (!event.isSubRowEvent())
					eventsTable.setRowClassName(event.getRowIndex(),
							"test-pivot-highlite", true,
							"Double click to see details");
			}
		});

		// Severity column for top-level rows. A grouped response shows a GroupSeverityDisplay
		// built from levelCounters for the row's key. Otherwise a SimpleSeverityDisplay labelled
		// "level-name" is shown, where a level without a name in EventLevels shows, for example,
		// "3-No description".
		WidgetCell<Event> widgetCell = new WidgetCell<Event>("level",
				"Severity", "eventsTable-severity") {
			@Override
			public Widget getWidget(Event object) {
				if (numOfOccurrencesPerEvent != null) {
					String key = object.getActivatorDescription() + ":"
							+ object.getSourceDescription();
					GroupSeverityDisplay groupDisplay = new GroupSeverityDisplay(
							levelCounters.get(key));
					return groupDisplay;
				} else {
					SimpleSeverityDisplay display = new SimpleSeverityDisplay(
							object.getLevel()) {
						@Override
						public void addLabel() {
							String labelText = EventLevels.getNameFor(object
									.getLevel());
							if (labelText == null)
								labelText = "No description";
							InlineLabel simpleDesc = new InlineLabel(
									object.getLevel() + "-" + labelText);
							addChild(simpleDesc);
						}
					};
					// addLabel is overridden above and called explicitly once the display is
					// constructed, so the label child is added exactly once.
					display.addLabel();
					return display;
				}

			}

			// Same navigation used by most cells: fetch the conversation behind the clicked event,
			// then select it and switch tabs. The handler receives Object and casts it to Event,
			// so it relies on the table passing the row object.
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				// Stops auto refresh first, so the table is not reloaded underneath the request,
				// and shows the resume button.
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								// A null conversation is reported as a CRITICAL message carrying
								// the server's text, and the tab is not switched.
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									// The conversation is selected before the switch to tab index
									// 3 is requested.
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		// Sortable on "level" and filterable with the SEVERITY filter type.
		widgetCell.setSortable(true);
		widgetCell.setFilterable(true);
		widgetCell.setFilterType(EventTableFilters.SEVERITY);
		eventFormatter.addCell(widgetCell);

		widgetCell = new WidgetCell<Event>("notification", "Occurrences",
				"eventsTable-activity") {
			@Override
			public Widget getWidget(Event object) {
				Timeframe timeframe = Framework.getState().getTimeframe();
				// A group with more than one occurrence gets a centred group timeline from
				// groupDurations. A single occurrence, or an ungrouped response, shows the event's
				// own start and end against the global timeframe.
				if (numOfOccurrencesPerEvent != null
						&& numOfOccurrencesPerEvent.get(object
								.getActivatorDescription()
								+ ":"
								+ object.getSourceDescription()) > 1) {
					setCellCssAttribute("text-align", "center");
					return new EventGroupActivityStatus(timeframe.getStart(),
							timeframe.getEnd(), groupDurations.get(object
									.getActivatorDescription()
									+ ":"
									+ object.getSourceDescription()));
				} else {
					return new EventActivityStatus(timeframe.getStart(),
							timeframe.getEnd(), object.getStartTime(),
							object.getEndTime());
				}
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		// Adds a "Time" header group with a count of 4; the next three cells added are Start, End
		// and Duration, which follow this one.
		widgetCell.setHeaderCellGroup("Time", 4);
		eventFormatter.addCell(widgetCell);

		TextCell<Event> cell = new TextCell<Event>("startTime", "Start",
				"eventsTable-time") {
			@Override
			public String getValue(Event object) {
				// Multi-occurrence groups show " - " because one start time cannot describe the
				// group; other rows show the start in "MMM dd, HH:mm:ss" form.
				if (numOfOccurrencesPerEvent != null
						&& numOfOccurrencesPerEvent.get(object
								.getActivatorDescription()
								+ ":"
								+ object.getSourceDescription()) > 1) {
					setCellCssAttribute("text-align", "center");
					return " - ";
				} else {
					Date start = object.getStartTime();
					DateTimeFormat format = DateTimeFormat
							.getFormat("MMM dd, HH:mm:ss");
					setCellCssAttribute("text-align", "center");
					return format.format(start);
				}
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		cell.setSortable(true);
		eventFormatter.addCell(cell);

		cell = new TextCell<Event>("endTime", "End", "eventsTable-time") {

			@Override
			public String getValue(Event object) {
				// Same group rule as Start; for single rows, an event that is still open has a
				// null end time and shows " - ".
				if (numOfOccurrencesPerEvent != null
						&& numOfOccurrencesPerEvent.get(object
								.getActivatorDescription()
								+ ":"
								+ object.getSourceDescription()) > 1) {
					setCellCssAttribute("text-align", "center");
					return " - ";
				} else {
					Date end = object.getEndTime();
					DateTimeFormat format = DateTimeFormat
							.getFormat("MMM dd, HH:mm:ss");
					setCellCssAttribute("text-align", "center");
					if (end != null)
						return format.format(end);
					else
						return " - ";
				}
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		cell.setSortable(true);
		eventFormatter.addCell(cell);

		cell = new TextCell<Event>("duration", "Duration",
				"eventsTable-duration") {
			@Override
			public String getValue(Event object) {
				// Multi-occurrence groups show " - "; single rows show their own duration,
				// right-aligned.
				if (numOfOccurrencesPerEvent != null
						&& numOfOccurrencesPerEvent.get(object
								.getActivatorDescription()
								+ ":"
								+ object.getSourceDescription()) > 1) {
					setCellCssAttribute("text-align", "center");
					return " - ";
				} else {
					Date start = object.getStartTime();
					Date end = object.getEndTime();
					Long duration = null;
					setCellCssAttribute("text-align", "right");
					// Milliseconds divided by 1000 truncate to whole seconds, for example an end
					// 150900 ms after the start gives 150. An open event is measured up to the
					// client's current time, so its value grows on each refresh.
					if (end != null) {
						duration = (end.getTime() - start.getTime()) / 1000;
					} else {
						Date now = new Date();
						duration = (now.getTime() - start.getTime()) / 1000;
					}
					return DurationFormatter.formatDuration(duration);
				}
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		cell.setSortable(true);
		eventFormatter.addCell(cell);

		// Alarm text is always shown on main rows, because it is half of the group key and is the
		// same for every occurrence in a group.
		cell = new TextCell<Event>("activatorDescription", "Alarm") {

			@Override
			public String getValue(Event object) {
				return object.getActivatorDescription();
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		// Sortable and filterable with the ALARM type; Conversation uses COMPONENT, Exporter
		// DEVICE, and Message MESSAGE, and Message is filterable but not sortable.
		cell.setSortable(true);
		cell.setFilterable(true);
		cell.setFilterType(EventTableFilters.ALARM);
		eventFormatter.addCell(cell);

		cell = new TextCell<Event>("sourceDescription", "Conversation") {

			@Override
			public String getValue(Event object) {
				return object.getSourceDescription();
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		cell.setSortable(true);
		cell.setFilterable(true);
		cell.setFilterType(EventTableFilters.COMPONENT);
		eventFormatter.addCell(cell);

		cell = new TextCell<Event>("sourceIP", "Exporter") {

			@Override
			public String getValue(Event object) {
				// Multi-occurrence groups hide the exporter with " - ", since occurrences in one
				// group may come from different exporters; a single row shows the source IP, or
				// "-" when it is null.
				if (numOfOccurrencesPerEvent != null
						&& numOfOccurrencesPerEvent.get(object
								.getActivatorDescription()
								+ ":"
								+ object.getSourceDescription()) > 1) {
					setCellCssAttribute("text-align", "center");
					return " - ";
				} else {
					setCellCssAttribute("text-align", "left");
					return object.getSourceIP() != null ? object.getSourceIP()
							.toString() : "-";
				}
			}
			// Unlike the other cells, this asks for exporter data using the event's source IP. It
			// selects the parent conversation and then the exporter, in that order, before
			// requesting tab index 4.
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetExporterDataForEventCommand command = new GetExporterDataForEventCommand(
						Framework.getSession("medianet"), ((Event) object),
						((Event) object).getSourceIP());
				Framework.execute(
						command,
						new ServiceResponse<GetExporterDataForEventResponse>() {
							@Override
							public void onResponse(
									GetExporterDataForEventResponse result) {
								ExporterFlow exporter = result.getExporter();

								Framework.fireEvent(new ItemSelectionEvent(
										result.getParentConversation()));
								Framework.fireEvent(new ItemSelectionEvent(
										exporter));
								Framework.fireEvent(new SwitchTabEvent(4));
							}
						});
			}
		};
		cell.setSortable(true);
		cell.setFilterable(true);
		cell.setFilterType(EventTableFilters.DEVICE);
		eventFormatter.addCell(cell);

		cell = new TextCell<Event>("startMessage", "Message") {

			@Override
			public String getValue(Event object) {
				// Message text is left-aligned and shown on every main row, grouped or not.
				setCellCssAttribute("text-align", "left");
				return object.getStartMessage();
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		cell.setFilterable(true);
		cell.setFilterType(EventTableFilters.MESSAGE);
		eventFormatter.addCell(cell);

		// Occupies the first sub-row position, which lines up with the "#" expander column that
		// get inserts at index 0 of the main formatter for grouped data; it has no double-click
		// action.
		TextCell<Event> blankCell = new TextCell<Event>("", "") {
			@Override
			public String getValue(Event object) {
				return "";
			}
		};
		subEventFormatter.addCell(blankCell);

		// Sub rows are single occurrences, so they always use the simple severity display and
		// never read levelCounters.
		WidgetCell<Event> widgetSubCell = new WidgetCell<Event>("level",
				"Severity", "eventsTable-severity") {
			@Override
			public Widget getWidget(Event object) {
				SimpleSeverityDisplay display = new SimpleSeverityDisplay(
						object.getLevel()) {
					@Override
					public void addLabel() {
						String labelText = EventLevels.getNameFor(object
								.getLevel());
						if (labelText == null)
							labelText = "No description";
						InlineLabel simpleDesc = new InlineLabel(object
								.getLevel() + "-" + labelText);
						addChild(simpleDesc);
					}
				};
				display.addLabel();
				return display;
			}

			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		subEventFormatter.addCell(widgetSubCell);

		widgetSubCell = new WidgetCell<Event>("notification", "Occurrences",
				"eventsTable-activity") {
			// Sub rows always show their own start and end against the timeframe, never the group
			// timeline.
			@Override
			public Widget getWidget(Event object) {
				Timeframe timeframe = Framework.getState().getTimeframe();
				return new EventActivityStatus(timeframe.getStart(),
						timeframe.getEnd(), object.getStartTime(),
						object.getEndTime());
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		subEventFormatter.addCell(widgetSubCell);

		TextCell<Event> subCell = new TextCell<Event>("startTime", "Start") {
			@Override
			public String getValue(Event object) {
				// Sub rows always format their own start time, since they represent exactly one
				// occurrence.
				Date start = object.getStartTime();
				DateTimeFormat format = DateTimeFormat
						.getFormat("MMM dd, HH:mm:ss");
				setCellCssAttribute("text-align", "center");
				return format.format(start);
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		subEventFormatter.addCell(subCell);

		subCell = new TextCell<Event>("endTime", "End") {
			@Override
			public String getValue(Event object) {
				// An occurrence that is still open has no end time and shows " - ".
				Date end = object.getEndTime();
				DateTimeFormat format = DateTimeFormat
						.getFormat("MMM dd, HH:mm:ss");
				setCellCssAttribute("text-align", "center");
				if (end != null)
					return format.format(end);
				else
					return " - ";
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		subEventFormatter.addCell(subCell);

		subCell = new TextCell<Event>("endTime", "Duration",
				"eventsTable-duration") {
			@Override
			public String getValue(Event object) {
				Date start = object.getStartTime();
				Date end = object.getEndTime();
				Long duration = null;
				setCellCssAttribute("text-align", "right");
				// Same arithmetic as the main Duration cell: whole seconds between start and end,
				// or between start and now for an open occurrence.
				if (end != null) {
					duration = (end.getTime() - start.getTime()) / 1000;
				} else {
					Date now = new Date();
					duration = (now.getTime() - start.getTime()) / 1000;
				}
				return DurationFormatter.formatDuration(duration);
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		subEventFormatter.addCell(subCell);

		subCell = new TextCell<Event>("activatorDescription", "Alarm") {

			@Override
			public String getValue(Event object) {
				// Sub rows are fetched by their parent's key, so for a multi-occurrence group this
				// shows " - " instead of repeating the alarm text the parent row already shows.
				if (numOfOccurrencesPerEvent != null
						&& numOfOccurrencesPerEvent.get(object
								.getActivatorDescription()
								+ ":"
								+ object.getSourceDescription()) > 1) {
					setCellCssAttribute("text-align", "center");
					return " - ";
				} else {
					return object.getActivatorDescription();
				}
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		subEventFormatter.addCell(subCell);

		subCell = new TextCell<Event>("sourceDescription", "Conversation") {

			@Override
			public String getValue(Event object) {
				// Same rule as the sub-row Alarm cell: the conversation is hidden under a
				// multi-occurrence parent that already shows it.
				if (numOfOccurrencesPerEvent != null
						&& numOfOccurrencesPerEvent.get(object
								.getActivatorDescription()
								+ ":"
								+ object.getSourceDescription()) > 1) {
					setCellCssAttribute("text-align", "center");
					return " - ";
				} else {
					return object.getSourceDescription();
				}
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		subEventFormatter.addCell(subCell);

		subCell = new TextCell<Event>("sourceIP", "Exporter") {

			@Override
			public String getValue(Event object) {
				// Sub rows always show their own exporter, which is the detail the main row hides
				// for multi-occurrence groups.
				return object.getSourceIP() != null ? object.getSourceIP()
						.toString() : "-";
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				// Exporter navigation as on the main row: it selects the parent conversation, then
				// the exporter, then requests tab index 4.
				GetExporterDataForEventCommand command = new GetExporterDataForEventCommand(
						Framework.getSession("medianet"), ((Event) object),
						((Event) object).getSourceIP());
				Framework.execute(
						command,
						new ServiceResponse<GetExporterDataForEventResponse>() {
							@Override
							public void onResponse(
									GetExporterDataForEventResponse result) {
								ExporterFlow exporter = result.getExporter();

								Framework.fireEvent(new ItemSelectionEvent(
										result.getParentConversation()));
								Framework.fireEvent(new ItemSelectionEvent(
										exporter));
								Framework.fireEvent(new SwitchTabEvent(4));
							}
						});
			}
		};
		subEventFormatter.addCell(subCell);

		subCell = new TextCell<Event>("startMessage", "Message") {

			@Override
			public String getValue(Event object) {
				// The message is hidden with " - " under a multi-occurrence parent, like Alarm and
				// Conversation.
				if (numOfOccurrencesPerEvent != null
						&& numOfOccurrencesPerEvent.get(object
								.getActivatorDescription()
								+ ":"
								+ object.getSourceDescription()) > 1) {
					setCellCssAttribute("text-align", "center");
					return " - ";
				} else {
					return object.getStartMessage();
				}
			}
			@Override
			public void onDoubleClick(Object object, int cell_index) {
				pauseTimer();
				GetConversationForEventCommand command = new GetConversationForEventCommand(
						Framework.getSession("medianet"), ((Event) object));
				Framework.execute(
						command,
						new ServiceResponse<GetConversationForEventResponse>() {
							@Override
							public void onResponse(
									GetConversationForEventResponse result) {
								MediaConversation conversation = result
										.getConversationForEvent();
								if (conversation == null) {
									Framework.fireEvent(new MessageEvent(
											MessageType.CRITICAL, result
													.getMessage()));
								} else {
									Framework
											.fireEvent(new ItemSelectionEvent(
													conversation));
									Framework.fireEvent(new SwitchTabEvent(3));
								}
							}
						});
			}
		};
		subEventFormatter.addCell(subCell);

		// Assign our row formatters and data proxy to the table
		eventsTable.setMainRowFormatter(eventFormatter);
		eventsTable.setSubRowFormatter(subEventFormatter);
		// With this class as the proxy, the table obtains main-row data through get and sub-row
		// data through getSubData.
		eventsTable.setDataProxy(this);

		// Add the table to a ScrollPanel
		eventsTableHolder.add(eventsTable);
		// The pager sits in a 30-pixel footer of the scroll holder, below the table.
		eventsTableHolder.setFooterWidget(pageBrowser, 30);
		eventsTableHolder.setFooterWidgetBackgoundColor("transparent");

		// Pressing enter in a filter field reloads from page 0 so the filtered results start at
		// the beginning.
		eventsTable.addFilterEnterHandler(new FilterEnterEvent.Handler() {
			@Override
			public void onKeyDown(FilterEnterEvent event) {
				eventsTable.requestPage(0);
			}
		});

		// Re-enables refresh once the table finishes loading, pairing with the disable in
		// refreshView.
		eventsTable.addLoadCompleteHandler(new LoadCompleteHandler() {
			@Override
			public void onLoadComplete(LoadCompleteEvent event) {
				refresh.setEnabled(true);
			}
		});

		// Lets the scroll holder recompute its layout whenever the table reports a layout change,
		// for example after sub rows expand.
		eventsTable.addLayoutUpdateHandler(new LayoutUpdateEvent.Handler() {
			@Override
			public void onChange() {
				eventsTableHolder.refresh();
			}
		});
		// Starts auto refresh at the selected interval, then performs the first load immediately
		// instead of waiting for the timer.
		createAndScheduleTimer();
		refreshView();
	}

	/**
	 * Shared reload entry point for the refresh and resume buttons, the filter-free toggles and
	 * the timer. Each reload returns to page 0 and reaches get through the data proxy; refresh
	 * stays disabled until a response or load-complete event re-enables it.
	 */
	public void refreshView() {
		refresh.setEnabled(false);
		eventsTable.requestPage(0);
	}

	/**
	 * Builds the main-row request from the button states and the framework timeframe, then sends
	 * it asynchronously. The response updates the grouping maps, adds or removes the "#" column,
	 * and fires a MainDataResponse on eventBus.
	 */
	@Override
	public DataResponse<Event> get(DataRequest request, HasHandlers eventBus) {

		// allBtn selected sends "All"; otherwise "Active" is sent, which is also the initial
		// state.
		String activity = allBtn.isSelected() ? "All" : "Active";
		// Only the enum constant names are sent: ALARM_CONVERSATION when grouping is on, NONE when
		// it is off.
		String groupValue = groupBtn.isSelected() ? structureParameterValues.ALARM_CONVERSATION
				.name() : structureParameterValues.NONE.name();

		// The trailing false and null are the positions where getSubData passes true and a group
		// key, so this request carries neither.
		GetAllEventsCommand command = new GetAllEventsCommand(
				Framework.getSession("medianet"), request,
				Framework.getState().getTimeframe(), activity, groupValue,
				false, null);

		Framework.execute(command, new ServiceResponse<GetAllEventsResponse>() {
			@Override
			public void onResponse(GetAllEventsResponse result) {
				refresh.setEnabled(true);
				// All three grouping maps are replaced together before the formatter is adjusted
				// and data is fired, so renderers see the maps that match the rows they draw.
				numOfOccurrencesPerEvent = result.getNumOfOccurrences();
				levelCounters = result.getLevelCounters();
				groupDurations = result.getGroupDurations();
				// A "#" label on cell 0 marks the expander column as present. It is inserted once
				// when a grouped response arrives and removed when an ungrouped one arrives, so
				// toggling groupBtn repeatedly never duplicates it.
				if (numOfOccurrencesPerEvent != null
						&& (!eventFormatter.getCell(0).getLabel()
								.equals("#"))) {
					WidgetCell<Event> wgtCell = new WidgetCell<Event>("", "#") {
						@Override
						public Widget getWidget(final Event object) {
							// The expander is given the group's occurrence count from
							// numOfOccurrencesPerEvent; its action asks the table to show sub rows
							// for this row.
							EventsTableExpander expander = new EventsTableExpander(
									true,
									numOfOccurrencesPerEvent.get(object
											.getActivatorDescription()
											+ ":"
											+ object.getSourceDescription())) {
								@Override
								public void action() {
									eventsTable.showSubRows(object);
								}
							};
							
							return expander;
						}
					};
					eventFormatter.insertCell(0, wgtCell);
				} else if (numOfOccurrencesPerEvent == null
						&& (eventFormatter.getCell(0).getLabel().equals("#"))) {
					eventFormatter.removeCell(0);
				}

				List<Event> mainRowEvents = result.getMainRowEvents();
				PagerRange range = request.getRange();

				// A null list is reported as an empty page with a total of 0, so the table still
				// finishes loading. For example, a request starting at 25 with size 25 reports
				// PagerRange(25, 25, 0).
				if (mainRowEvents == null) {
					PagerRange emptyRange = new PagerRange(range.getStart(),
							range.getPageSize(), 0);
					eventBus.fireEvent(new DataLoadedEvent(
							new MainDataResponse<Event>(
									new ArrayList<Event>(), emptyRange)));
				} else {
					// Update the page range
					PagerRange newRange = new PagerRange(range.getStart(),
							range.getPageSize(), result.getSize());
					DataResponse<Event> resp = new MainDataResponse<Event>(
							result.getMainRowEvents(), newRange);
					// Report the data
					eventBus.fireEvent(new DataLoadedEvent(resp));
				}
			}
		});

		// The table gets its data only through the DataLoadedEvent fired above; this synchronous
		// return value is always null.
		return null;
	}

	/**
	 * Fetches every occurrence for the parent's group key within the same timeframe; for example,
	 * activator "A" and source "B" give key "A:B". No paging request, activity or grouping value
	 * is sent. The result is fired as a SubrowDataResponse tagged with rowIndex, and null is
	 * returned at once.
	 */
	@Override
	public DataResponse<Event> getSubData(Event parent, final int rowIndex,
			final HasHandlers eventBus) {

		GetAllEventsCommand command = new GetAllEventsCommand(
				Framework.getSession("medianet"), null,
				Framework.getState().getTimeframe(), null, null, true,
				parent.getActivatorDescription() + ":"
						+ parent.getSourceDescription());

		Framework.execute(command, new ServiceResponse<GetAllEventsResponse>() {
			@Override
			public void onResponse(GetAllEventsResponse result) {
				// The sub-row list is passed on as received, including null, together with the
				// parent's row index.
				List<Event> subRowEvents = result.getSubRowEvents();
				SubrowDataResponse<Event> resp = new SubrowDataResponse<Event>(
						subRowEvents, rowIndex);
				// Report the data
				eventBus.fireEvent(new DataLoadedEvent(resp));
			}
		});

		return null;
	}

	/**
	 * Creates a new timer that calls refreshView and schedules it at the list's current interval,
	 * then shows pause and hides resume. It is called only by the constructor and by the resume
	 * button.
	 */
	public void createAndScheduleTimer() {
		timer = new Timer() {
			@Override
			public void run() {
				refreshView();
			}
		};
		// Seconds from the selected item; with the default index 3 ("5 min", value 300) the timer
		// fires every 300000 ms.
		int refresh = (Integer) autoRefreshParameterList.getValue(autoRefreshParameterList.getSelectedIndex());
		timer.scheduleRepeating(refresh * 1000);
		pause.setVisible(true);
		resume.setVisible(false);
	}

	/**
	 * Cancels the current timer and swaps the buttons; called by the pause button and by every
	 * double-click handler. The timer instance is kept so the interval change handler can
	 * reschedule it.
	 */
	public void pauseTimer() {
		timer.cancel();
		pause.setVisible(false);
		resume.setVisible(true);
	}

	/**
	 * Grouping modes for get; only their names are sent to the server.
	 */
	private enum structureParameterValues {
		NONE, ALARM_CONVERSATION
	}

	private void initShowParameters() {
		// nothing for now
	}

	private void initStructureParameters() {
		// nothing for now
	}

	/**
	 * Values are seconds, which callers multiply by 1000 for milliseconds. Index 3 makes 5 minutes
	 * the default interval read by createAndScheduleTimer.
	 */
	private void initAutoRefreshParameters() {
		autoRefreshParameterList.addItem("15 sec", 15);
		autoRefreshParameterList.addItem("30 sec", 30);
		autoRefreshParameterList.addItem("1 min", 60);
		autoRefreshParameterList.addItem("5 min", 60 * 5);
		autoRefreshParameterList.setSelectedIndex(3);
	}
}
