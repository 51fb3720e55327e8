/*
 * Drives the alarm panel: the constructor builds the cards, binds their clicks and sets up a
 * repeating timer, and refresh runs on each tick and whenever a ModuleStateChangedEvent reports
 * the module active. Each refresh asks for alarm statistics before now and, on success, passes the
 * levels with a nonzero count and the statistics to the display, then rebinds the chart slices.
 * Cards and slices share openAlarms, which switches to the alarm module.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.alarms;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rs.zendenix.icmynet.dashboard.client.event.ModuleStateChangedEvent;
import rs.zendenix.icmynet.dashboard.client.timer.RepeatingTimer;
import rs.zendenix.icmynet.dashboard.client.widgets.alarms.commands.GetAlarmStatisticsCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.alarms.commands.GetAlarmStatisticsResponse;
import rs.zendenix.icmynet.utility.SeverityLevel;
import rs.zendenix.icmynet.utility.shared.EventStatistics;
import rs.zendenix.icmynet.view.commons.card.HasSeverityAndClickHandlers;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.event.SwitchModuleEvent;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

/**
 * Asks for the active alarms per severity when the dashboard is shown and then every minute
 * while it stays shown, and puts them on the display. A click on a card or a slice opens the
 * alarm module on the severities clicked.
 */
public class AlarmsPanelPresenter {

	public interface Display {
		void createAlarmCards();

		void updateData(Set<SeverityLevel> levelsToDisplay, EventStatistics eventStats);

		void setRefreshDelay(int refreshDelay);

		List<HasSeverityAndClickHandlers> getAllCards();

		void bindChartSliceClickHandlers(Set<SeverityLevel> levelsToDisplay, SliceClickedCallback handler);
	}

	public interface SliceClickedCallback {
		void onSliceClicked(List<SeverityLevel> levels);
	}

	/**
	 * Used both as the delay given to the display and as the timer period: 60000 ms, one minute.
	 */
	private static final int REFRESH_DELAY_IN_MILLIS = 60000;

	private final Display display;

	private final SliceClickedCallback openAlarms = new SliceClickedCallback() {
		@Override
		public void onSliceClicked(List<SeverityLevel> levels) {
			// Joins the level names with commas and no spaces, e.g. CRITICAL then WARNING gives
			// "CRITICAL,WARNING"; an empty list sends an empty severity parameter.
			String severities = "";
			for (SeverityLevel level : levels) {
				severities += (severities.isEmpty() ? "" : ",") + level.name();
			}
			SwitchModuleEvent switchModuleEvent = new SwitchModuleEvent("dashboard", "alarm");
			switchModuleEvent.putSwitchParameter("severity", severities);
			Framework.fireEvent(switchModuleEvent);
		}
	};

	public AlarmsPanelPresenter(Display display) {
		this.display = display;
		// createAlarmCards must run before getAllCards, because the click handlers go on the cards
		// that call returns.
		display.createAlarmCards();
		display.setRefreshDelay(REFRESH_DELAY_IN_MILLIS);
		for (final HasSeverityAndClickHandlers card : display.getAllCards()) {
			card.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// A card click opens the alarm module on that card's severity alone.
					openAlarms.onSliceClicked(Collections.singletonList(card.getSeverity()));
				}
			});
		}
		final RepeatingTimer timer = new RepeatingTimer(REFRESH_DELAY_IN_MILLIS, false, new RepeatingTimer.RepeatingJob() {
			@Override
			public void doJob() {
				refresh();
			}
		});
		Framework.addEventHandler(ModuleStateChangedEvent.TYPE, new ModuleStateChangedEvent.Handler() {
			@Override
			public void onModuleStateChanged(ModuleStateChangedEvent event) {
				// Showing the module refreshes once right away and then starts the timer; leaving
				// it only pauses the timer, which is the one object shared by every later show and
				// leave.
				if (event.isActive()) {
					refresh();
					timer.startTimer();
				} else {
					timer.pauseTimer();
				}
			}
		});
	}

	private void refresh() {
		GetAlarmStatisticsCommand cmd = new GetAlarmStatisticsCommand(Framework.getSession("dashboard"));
		cmd.setBeforeDate(new Date());
		Framework.execute(cmd, new ServiceResponse<GetAlarmStatisticsResponse>() {
			@Override
			public void onResponse(GetAlarmStatisticsResponse response) {
				// a failed request has no statistics: the panel keeps what it shows
				if (!response.isSuccess()) {
					return;
				}
				EventStatistics statistics = response.getStatistics();
				// Walks SeverityLevel.values(), so the LinkedHashSet keeps the enum's order;
				// levels with zero alarms are left out, and an all-zero answer gives an empty set.
				Set<SeverityLevel> levels = new LinkedHashSet<SeverityLevel>();
				for (SeverityLevel level : SeverityLevel.values()) {
					if (statistics.getCount(level) > 0) {
						levels.add(level);
					}
				}
				display.updateData(levels, statistics);
				// Slices are rebound after every update because the levels shown can change
				// between refreshes.
				display.bindChartSliceClickHandlers(levels, openAlarms);
			}
		});
	}
}
