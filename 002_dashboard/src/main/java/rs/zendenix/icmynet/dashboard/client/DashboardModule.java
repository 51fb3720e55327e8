/*
 * Builds the dashboard screen from a UiBinder template: a flex table holding six chart dashlets in
 * a two-row, three-column grid, plus an alarms panel bound to its presenter. It plugs into the
 * framework as a module. setActive copies the framework's current timeframe into the time interval
 * widget and then announces activation with a ModuleStateChangedEvent. setInactive announces
 * deactivation, and the static active flag keeps the last announced state for isActive. Resizes
 * are passed on, deferred, to each table cell widget that can resize.
 */
package rs.zendenix.icmynet.dashboard.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.Map;

import rs.zendenix.icmynet.dashboard.client.event.ModuleStateChangedEvent;
import rs.zendenix.icmynet.dashboard.client.widgets.Dashlet;
import rs.zendenix.icmynet.dashboard.client.widgets.DashletContent;
import rs.zendenix.icmynet.dashboard.client.widgets.alarms.AlarmsPanel;
import rs.zendenix.icmynet.dashboard.client.widgets.alarms.AlarmsPanelPresenter;
import rs.zendenix.icmynet.dashboard.client.widgets.alltraffic.AllTrafficDashletContent;
import rs.zendenix.icmynet.dashboard.client.widgets.topconversations.TopConversationsDashletContent;
import rs.zendenix.icmynet.dashboard.client.widgets.topendusers.TopEndUsersDashletContent;
import rs.zendenix.icmynet.dashboard.client.widgets.topinterfaces.TopInterfacesDashletContent;
import rs.zendenix.icmynet.dashboard.client.widgets.topservices.TopServicesDashletContent;
import rs.zendenix.icmynet.dashboard.client.widgets.topsubnetsets.TopSubnetSetsDashletContent;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.module.Module;
import rs.zendenix.icmynet.view.framework.client.ui.time.TimeInterval;

public class DashboardModule extends Composite implements Module,
		RequiresResize, ProvidesResize {

	/**
	 * Returned by getTag and also used as the privilege key that shouldSeeEndUsers checks.
	 */
	public static final String TAG = "dashboard";

	private static DashboardModuleUiBinder uiBinder = GWT
			.create(DashboardModuleUiBinder.class);

	@UiField
	TimeInterval timeInterval;
	@UiField
	FlexTable flexTable;
	@UiField
	AbsolutePanel dragArea;

	@UiField
	AlarmsPanel alarmsPanel;

	/**
	 * Static, so all instances share it; it holds the value last passed to
	 * fireModuleStateChangeEvent and is false until the first activation.
	 */
	private static boolean active;

	public DashboardModule() {

		// initWidget has to run first, because binding the template fills the @UiField fields used
		// below.
		initWidget(uiBinder.createAndBindUi(this));

		flexTable.setSize("100%", "100%");

		// The row index comes first and the column second: row 0 holds interfaces, all traffic and
		// subnet sets, and row 1 holds services, conversations and end users.
		insertDashlet(new TopInterfacesDashletContent(), 0, 0);
		insertDashlet(new AllTrafficDashletContent(), 0, 1);
		insertDashlet(new TopSubnetSetsDashletContent(), 0, 2);

		insertDashlet(new TopServicesDashletContent(), 1, 0);
		insertDashlet(new TopConversationsDashletContent(), 1, 1);

		TopEndUsersDashletContent endUsersDashlet = new TopEndUsersDashletContent();
		insertDashlet(endUsersDashlet, 1, 2);

		// The presenter is not kept in a field; it is only created so it can bind to the alarms
		// panel.
		new AlarmsPanelPresenter(alarmsPanel);

	}

	/**
	 * x is the table row and y the column, as passed to FlexTable.setWidget; a widget already in
	 * that cell is replaced.
	 */
	private void insertDashlet(DashletContent view, int x, int y) {

		Dashlet dashlet = new Dashlet(view);
		flexTable.setWidget(x, y, dashlet.asWidget());

	}

	@Override
	public void onResize() {

		// Walks every cell row by row; a cell can be empty, so getWidget may return null, which
		// attemptResize skips.
		for (int i = 0; i < flexTable.getRowCount(); i++) {
			for (int j = 0; j < flexTable.getCellCount(i); j++) {
				Widget widget = flexTable.getWidget(i, j);

				attemptResize(widget);

			}
		}

	}

	/**
	 * Only widgets that implement RequiresResize are resized, and the call is deferred through the
	 * scheduler so it runs after the current event handling returns rather than inside it.
	 */
	private void attemptResize(final Widget widget) {
		if (widget != null && widget instanceof RequiresResize) {
			Scheduler.get().scheduleDeferred(
					new Scheduler.ScheduledCommand() {
						public void execute() {
							((RequiresResize) widget).onResize();
						}
					});
		}
	}

	interface DashboardModuleUiBinder extends UiBinder<Widget, DashboardModule> {
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public void setInactive() {
		fireModuleStateChangeEvent(false);
	}

	@Override
	public void setActive() {
		// The interval widget is updated before the event fires, so it already shows the framework
		// timeframe when listeners learn the module is active.
		timeInterval.setTimeframe(Framework.getState().getTimeframe());
		fireModuleStateChangeEvent(true);
	}

	@Override
	public void onModuleSwitch(String moduleFrom,
			Map<String, String> parameters) {

	}

	/**
	 * The static flag is set before the event is fired, so a handler that calls isActive while
	 * handling the event already sees the new state.
	 */
	private void fireModuleStateChangeEvent(boolean active) {
		DashboardModule.active = active;
		ModuleStateChangedEvent stateEvent = new ModuleStateChangedEvent(active);
		Framework.fireEvent(stateEvent);
	}

	/**
	 * True for users with write privilege on this module, for guests with read privilege on it, or
	 * for showcase users; a non-guest with only read privilege gets false.
	 */
	public static boolean shouldSeeEndUsers() {
		return Framework.getUserPrivileges().isWrite(TAG)
				|| (Framework.getUserPrivileges().isGuest() && Framework
						.getUserPrivileges().isRead(TAG))
				|| Framework.getUserPrivileges().isShowCase();

	}

	public static boolean isActive() {
		return active;
	}

}
