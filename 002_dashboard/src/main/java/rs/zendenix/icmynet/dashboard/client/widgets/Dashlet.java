/*
 * Wraps a DashletContent widget, puts its header and body in a layout, and switches between that
 * body and a message widget that shares the same content panel. Every data load goes through
 * loadDashletData, which checks privileges and then lets the content load with a callback that
 * chooses content or the "no data" message. Loads come from three places: a repeating timer,
 * time-selection events while the dashboard module is active, and module activation. Activation
 * also starts the timer and deactivation pauses it. An exception from any of these loads is turned
 * into a MessageEvent fired on Framework.
 */
package rs.zendenix.icmynet.dashboard.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;

import rs.zendenix.icmynet.dashboard.client.DashboardModule;
import rs.zendenix.icmynet.dashboard.client.event.ModuleStateChangedEvent;
import rs.zendenix.icmynet.dashboard.client.locale.DashboardMessages;
import rs.zendenix.icmynet.dashboard.client.timer.RepeatingTimer;
import rs.zendenix.icmynet.dashboard.client.timer.RoundPeriodTimer;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.state.TimeSelectionEvent;

/**
 * 
 * Wrapper for various dashlet widgets. 
 * It provides various functionalities common to all main panel widgets.
 * It ensures all dashlets update their data every 5 minutes. It also contains a 
 * 'no data to show' placeholder that is usually shown instead of the main widget content
 * if there is no data to show.
 * 
 *
 */
public class Dashlet extends Composite implements RequiresResize {
	/**
	 * Passed to the content's loadData; the boolean tells the dashlet whether to show the content
	 * or the "no data to show" message.
	 */
	public interface DashletDataLoadCallback {
		public void onDataLoadComplete(boolean hasDataToShow);
	}
	
	private RoundPeriodTimer timer;
	/**
	 * 300000 ms is five minutes; the timer receives it as both of its first two arguments.
	 */
	protected static final int FIVE_MINUTES_IN_MILLIS = 300000;
	/**
	 * 40000 ms is 40 seconds, given to the timer as its third argument.
	 */
	protected static final int OFFSET_AFTER_AGGREGATION_IN_MILLIS = 40000;

	interface DashletUiBinder extends UiBinder<Widget, Dashlet> {}
	private static DashletUiBinder uiBinder = GWT.create(DashletUiBinder.class);
	@UiField DockLayoutPanel layout;
	@UiField HTMLPanel header;
	@UiField HTMLPanel content;
	
	/**
	 * Shares the content panel with dashletContent, and the two replace methods keep at most one
	 * of them visible.
	 */
	private DashletMessageWidget messageWidget = new DashletMessageWidget();
	private DashletDataLoadCallback dataLoadCallback;
	private DashletContent dashletContent;
	
	/**
	 * 
	 * @param dashletContent widget containing the main dashlet UI. It should 
	 * provide and implements whatever main widget is supposed to be displayed in this dashlet.  
	 */
	public Dashlet(DashletContent dashletContent) {
		this.dashletContent = dashletContent;
		// Must run before the @UiField panels are used, because createAndBindUi is what creates
		// them.
		initWidget(uiBinder.createAndBindUi(this));
		content.add(this.dashletContent);
		content.add(messageWidget);
		header.add(this.dashletContent.getHeader());
		// Starts hidden so the content widget is what first shows.
		messageWidget.setVisible(false);
		layout.setSize("100%", "100%");
		layout.forceLayout();
		
		// Drives the content/message switch once each load finishes; an empty result shows the
		// localized no-data text.
		dataLoadCallback = new DashletDataLoadCallback() {
			public void onDataLoadComplete(boolean hasDataToShow) {
				if (!hasDataToShow) {
					replaceDashletContentWithMessage(DashboardMessages.instance.mainPanelNoDataToShow());
				} else {
					replaceMessageWithDashletContent();
				}
			}
		};
		// The timer is only created here; it first runs after a ModuleStateChangedEvent with
		// isActive() true calls start().
		initTimer();
		bindHandlers();
	}
	
	private void loadDashletData() {
		// Without privileges loadData is never called and the insufficient-privileges message
		// replaces the content.
		if (dashletContent.checkPriviledges()) {
			dashletContent.loadData(dataLoadCallback);
		} else {
			replaceDashletContentWithMessage(DashboardMessages.instance.mainPanelInsufficientPrivileges());
		}
	}
	
	private void replaceMessageWithDashletContent() {
		// Makes every child visible except the message widget, so the content widget comes back
		// whichever message was shown.
		Iterator<Widget> iter = content.iterator();
		while (iter.hasNext()) {
			Widget w = iter.next();
			if (!(w instanceof DashletMessageWidget)) {
				w.setVisible(true);
			}
		}
		messageWidget.setVisible(false);
	}
	
	/**
	 * Hides every child, including the message widget, and then shows only the message widget
	 * again after filling it in.
	 */
	private void replaceDashletContentWithMessage(String message) {
		Iterator<Widget> iter = content.iterator();
		while (iter.hasNext()) {
			iter.next().setVisible(false);
		}
		messageWidget.setMessage(message);
		// The message background is the content's own no-data image, set as an inline CSS url.
		messageWidget.getElement().getStyle().setProperty("backgroundImage", "url('" + dashletContent.getNoDataImage().getSafeUri().asString() + "')");
		messageWidget.setVisible(true);
	}
	
	private void initTimer() {
		timer = new RoundPeriodTimer(FIVE_MINUTES_IN_MILLIS, FIVE_MINUTES_IN_MILLIS, OFFSET_AFTER_AGGREGATION_IN_MILLIS, new RepeatingTimer.RepeatingJob() {
			public void doJob() {
				try {
					loadDashletData();
				} catch (Exception e) {
					// Turns a failed periodic load into a framework message instead of letting it
					// escape the timer job.
					Framework.fireEvent(new MessageEvent(e));
				}
			}
		});
	}
	
	private void bindHandlers() {
		Framework.addEventHandler(TimeSelectionEvent.TYPE, new TimeSelectionEvent.Handler() {
			public void onTimeSelection(TimeSelectionEvent event) {
				// A time selection made while the dashboard module is inactive triggers no load;
				// the data is loaded again on the next activation.
				if (DashboardModule.isActive()) {
					try {
						loadDashletData();
					} catch (Exception e) {
						Framework.fireEvent(new MessageEvent(e));
					}
				}
			}
		});
		
		Framework.addEventHandler(ModuleStateChangedEvent.TYPE, new ModuleStateChangedEvent.Handler() {
			public void onModuleStateChanged(ModuleStateChangedEvent event) {
				try {
					if (event.isActive()) {
						// Loads right away on activation so the dashlet does not wait for the
						// first timer run.
						loadDashletData();
						timer.start();
					} else {
						timer.pause();
					}
				} catch (Exception e) {
					Framework.fireEvent(new MessageEvent(e));
				}
			}
		});
	}

	@Override
	public void onResize() {
		// While the message is shown the content is hidden and gets no resize calls.
		if (dashletContent.isVisible()) {
			dashletContent.onResize();
		}
	}

}
