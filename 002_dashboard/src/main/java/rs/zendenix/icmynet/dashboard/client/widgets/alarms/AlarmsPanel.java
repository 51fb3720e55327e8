/*
 * The Display for AlarmsPanelPresenter. It shows alarm counts per severity level as donut chart
 * slices and as one card per level, with a "no active alarms" label and a spinner that runs for
 * the refresh delay. createAlarmCards must run before updateData, because updateData looks up a
 * card for every SeverityLevel value. updateData redraws the chart and records its slices by
 * level, and bindChartSliceClickHandlers reads that record, so binding belongs after each update.
 * Each update with at least one displayed level plays a bell.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.alarms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rs.zendenix.icmynet.dashboard.client.locale.DashboardMessages;
import rs.zendenix.icmynet.dashboard.client.widgets.alarms.resources.AlarmPanelBundle;
import rs.zendenix.icmynet.utility.SeverityLevel;
import rs.zendenix.icmynet.utility.shared.EventStatistics;
import rs.zendenix.icmynet.view.commons.card.DashboardAlarmCard;
import rs.zendenix.icmynet.view.commons.card.HasSeverityAndClickHandlers;
import rs.zendenix.icmynet.dashboard.client.chart.ChartSlice;
import rs.zendenix.icmynet.dashboard.client.chart.DonutChart;

public class AlarmsPanel extends Composite implements AlarmsPanelPresenter.Display {
	/**
	 * Resolved once, when the class is initialised, and shared by all instances.
	 */
	private final static String NO_ACTIVE_ALARMS_STRING = DashboardMessages.instance.mainPanelNoActiveAlarms();
	
	private static final int DONUT_CHART_RADIUS = 53;
	private static final int DONUT_THICKNESS = 22;
	private static final AlarmPanelBundle BUNDLE = AlarmPanelBundle.INSTANCE;
	
	interface AlarmsPanelUiBinder extends UiBinder<Widget, AlarmsPanel> {}
	private static AlarmsPanelUiBinder uiBinder = GWT.create(AlarmsPanelUiBinder.class);
	
	/**
	 * CSS resource bound from the UiBinder template; its fade class is removed and added again
	 * around each update.
	 */
	@UiField
	Style style;

	/**
	 * provided = true means UiBinder uses this instance, so the constructor must create it before
	 * createAndBindUi.
	 */
	@UiField(provided = true)
	DonutChart donutChart;
	@UiField HTMLPanel alarmCardsPanel;
	@UiField InlineLabel noAlarmsLabel;
	@UiField
	UIObject donutChartContainer;
	@UiField AlarmSpinner spinner;

	/**
	 * Filled by createAndBindUi-independent createAlarmCards with one card per SeverityLevel
	 * value; updateData relies on every level having an entry.
	 */
	private Map<SeverityLevel, DashboardAlarmCard> alarmCardsMap = new HashMap<SeverityLevel, DashboardAlarmCard>();
	/**
	 * Slices from the last drawChart, keyed by level so that click handlers can be attached to the
	 * drawn slices.
	 */
	private Map<SeverityLevel, ChartSlice> chartSlices = new HashMap<SeverityLevel, ChartSlice>();
	private AlarmDing ding;
	/**
	 * Used as the spinner duration in milliseconds; it stays 0 until setRefreshDelay is called.
	 */
	private int refreshDelay;
	
	public AlarmsPanel() {
		donutChart = new DonutChart(DONUT_CHART_RADIUS, DONUT_THICKNESS, DashboardMessages.instance.mainPanelOtherAlarms());
		initWidget(uiBinder.createAndBindUi(this));
		
		ding = new AlarmDing(BUNDLE.bell().getSafeUri());
	}
	
	private void drawChart(Set<SeverityLevel> levelsToDisplay, EventStatistics eventStats) {
		// Cleared first so levels left out of this update have no slice to bind handlers to.
		chartSlices.clear();
		List<ChartSlice> chartData = new LinkedList<>();
		for (SeverityLevel eventLevel : levelsToDisplay) {
			long count = eventStats.getCount(eventLevel);
			String alarmLevelString = "";
			// Maps the enum name to its localized label; a name not listed here gets the fixed
			// text "Localization error".
			switch (eventLevel.name()) {
			case "EMERGENCY":
				alarmLevelString = DashboardMessages.instance.mainPanelEmergency();
				break;
			case "ALERT":
				alarmLevelString = DashboardMessages.instance.mainPanelAlert();
				break;
			case "CRITICAL":
				alarmLevelString = DashboardMessages.instance.mainPanelCritical();
				break;
			case "ERROR":
				alarmLevelString = DashboardMessages.instance.mainPanelError();
				break;
			case "WARNING":
				alarmLevelString = DashboardMessages.instance.mainPanelWarning();
				break;
			case "NOTICE":
				alarmLevelString = DashboardMessages.instance.mainPanelNotice();
				break;
			case "INFORMATIONAL":
				alarmLevelString = DashboardMessages.instance.mainPanelInformational();
				break;
			case "DEBUG":
				alarmLevelString = DashboardMessages.instance.mainPanelDebug();
				break;
			default:
				alarmLevelString = "Localization error";
				break;
			}
			
			// The same ChartSlice object is drawn and stored, so later handlers reach the slice on
			// screen.
			ChartSlice chartSlice = new ChartSlice(count, eventLevel.color(), alarmLevelString);
			chartData.add(chartSlice);
			chartSlices.put(eventLevel, chartSlice);
		}
		donutChart.drawChartData(chartData);
	}
	
	@Override
	public void createAlarmCards() {
		alarmCardsPanel.clear();
		alarmCardsMap.clear();
		for (SeverityLevel level : SeverityLevel.values()) {
			DashboardAlarmCard card = new DashboardAlarmCard(level);
			alarmCardsPanel.add(card);
			alarmCardsMap.put(level, card);
		}
	}
	
	@Override
	public void updateData(Set<SeverityLevel> levelsToDisplay, EventStatistics eventStats) {
		// Reading offsetWidth makes the browser compute layout without the fade class, so adding
		// it back at the end is a new change rather than a no-op.
		removeStyleName(style.fade());
		getOffsetWidth();
		
		drawChart(levelsToDisplay, eventStats);
		spinner.startAnimation(refreshDelay);
		
		//No Active Alarms
		boolean thereAreActiveAlarms = levelsToDisplay.size() > 0;
		noAlarmsLabel.setText(NO_ACTIVE_ALARMS_STRING);
		
		if (thereAreActiveAlarms) {
			noAlarmsLabel.setVisible(false);
			donutChartContainer.setTitle("");
		} else {
			noAlarmsLabel.setVisible(true);
			donutChartContainer.setTitle(NO_ACTIVE_ALARMS_STRING);
		}
		
		// Every card is visited; hidden cards keep their old data until their level is shown
		// again.
		for (SeverityLevel level : SeverityLevel.values()) {
			DashboardAlarmCard alarmCard = alarmCardsMap.get(level);
			boolean shouldDisplayLevel = levelsToDisplay.contains(level);
			if (shouldDisplayLevel) {
				alarmCard.setCardData(level, eventStats.getCount(level));
			}
			alarmCard.setVisible(shouldDisplayLevel);
		}

		maybePlaySound(thereAreActiveAlarms);
		addStyleName(style.fade());
	}
	
	@Override
	public void setRefreshDelay(int refreshDelay) {
		this.refreshDelay = refreshDelay;
	}
	
	@Override
	public List<HasSeverityAndClickHandlers> getAllCards() {
		List<HasSeverityAndClickHandlers> result = new ArrayList<HasSeverityAndClickHandlers>();
		// The cast holds because createAlarmCards is the only code here that adds children to
		// alarmCardsPanel, and it adds only cards.
		for (int i = 0; i < alarmCardsPanel.getWidgetCount(); i++) {
			result.add((HasSeverityAndClickHandlers)alarmCardsPanel.getWidget(i));
		}
		return result;
	}
	
	@Override
	public void bindChartSliceClickHandlers(Set<SeverityLevel> levelsToDisplay, final AlarmsPanelPresenter.SliceClickedCallback handler) {
		// Collects displayed levels whose slices the donut chart merged into its "others" slice.
		List<SeverityLevel> levelsInOthers = new LinkedList<>();
		List<ChartSlice> slicesInOthers = donutChart.getSlicesInOthers();
		for (final SeverityLevel level : levelsToDisplay) {
			final ChartSlice slice = chartSlices.get(level);
			// A slice is null for a level that was missing from the set given to the last
			// drawChart.
			if (slice != null) {
				slice.setHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						List<SeverityLevel> levels = new LinkedList<SeverityLevel>();
						levels.add(level);
						handler.onSliceClicked(levels);
					}
				});
			}
			// Clicking a merged slice reports all merged levels together through the "others"
			// slice handler.
			if (!slicesInOthers.isEmpty() && slicesInOthers.contains(slice)) {
				levelsInOthers.add(level);
			} 
		}
		
		// The "others" handler is set only when at least one displayed level was merged into it.
		if (levelsInOthers.size() > 0) {
			donutChart.getOthersSlice().setHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					handler.onSliceClicked(levelsInOthers);
				}
			});
		}
	}
	
	/**
	 * The bell plays on every update that has any level to display, not only when the counts
	 * change.
	 */
	private void maybePlaySound(boolean thereAreActiveAlarms) {
		if (thereAreActiveAlarms) {
			ding.play();				
		}
	}
	
	interface Style extends CssResource {
		String fade();
	}
}
