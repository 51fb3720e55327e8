/*
 * Builds the media module's screen from a UiBinder layout: a time interval widget above five tabs,
 * where the conversation and router tabs start hidden. The tab panel's selection event and three
 * framework events drive it. A time change refreshes the shown alarm, overview or raw tab and
 * flags the other data tabs as stale. Selecting a tab refreshes it only if flagged, and runs the
 * alarm timer only while the alarm tab is shown. A switch event reveals, fills and selects the
 * conversation or router tab, and activation copies the framework timeframe into the time widget.
 */
package rs.zendenix.icmynet.media.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Map;

import rs.zendenix.icmynet.media.client.resources.MediaCss;
import rs.zendenix.icmynet.media.client.resources.PivotCss;
import rs.zendenix.icmynet.media.client.ui.AlarmsTab;
import rs.zendenix.icmynet.media.client.ui.ConversationTab;
import rs.zendenix.icmynet.media.client.ui.OverviewTab;
import rs.zendenix.icmynet.media.client.ui.RawTab;
import rs.zendenix.icmynet.media.client.ui.RouterTab;
import rs.zendenix.icmynet.media.client.ui.SwitchTabEvent;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.module.Module;
import rs.zendenix.icmynet.view.framework.client.state.ItemSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.TimeSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.ui.time.TimeInterval;

public class MediaModule extends Composite implements Module  {

	public static final String TAG = "medianet";
	/**
	 * Tab indices in the panel, in the order the layout adds the tabs; every handler compares them
	 * with the selected index and passes them to getTabWidget, so reordering tabs means
	 * renumbering these.
	 */
	private static final int ALARM = 0;
	private static final int OVERVIEW = 1;
	private static final int RAW = 2;
	private static final int CONVERSATION = 3;
	private static final int ROUTER = 4;

	interface Binder extends UiBinder<Widget, MediaModule> {}
	/**
	 * GWT.create supplies the generated binder; the static field shares one instance across module
	 * instances.
	 */
	private static Binder uiBinder = GWT.create(Binder.class);

	@UiField
	TimeInterval time;
	@UiField
	TabLayoutPanel tabs;
	@UiField
	AlarmsTab alarms_view;
	@UiField
	OverviewTab overview_view;
	@UiField
	RawTab raw_view;
	@UiField
	ConversationTab conv_view;
	@UiField
	RouterTab router_view;
	
	public MediaModule() {
		// Binding must come first: it fills every @UiField, and each line below dereferences tabs
		// or a tab view.
		initWidget(uiBinder.createAndBindUi(this));
		
		// inject pivot css
		PivotCss.instance.css().ensureInjected();
		PivotCss.instance.testCss().ensureInjected();

		// inject medianet css
		MediaCss.instance.css().ensureInjected();
		MediaCss.instance.alarms_css().ensureInjected();
		
		// set style
		tabs.setStylePrimaryName("media-tab");
		// hide conversation & router tabs
		tabs.getTabWidget(CONVERSATION).getParent().setVisible(false);
		// getParent() is the tab header that wraps the label widget, so hiding it removes the
		// whole tab from the bar while its content stays in the panel.
		tabs.getTabWidget(ROUTER).getParent().setVisible(false);

		tabs.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {

				// Selecting the alarm tab restarts its timer and refreshes at once; any other tab
				// pauses that timer, so the timer runs only while the alarm tab is shown.
				if (event.getSelectedItem() == ALARM) {
					alarms_view.createAndScheduleTimer();
					alarms_view.refreshView();
				} else {
					alarms_view.pauseTimer();
					if (event.getSelectedItem() == OVERVIEW) {
						// Overview and raw refresh only when flagged by a time change made while
						// another tab was shown; returning to an unflagged tab keeps its old
						// content. Conversation and router tabs get no refresh here.
						if (overview_view.hasIntervalChanged()) {
							overview_view.refreshView();
						}
					} else if (event.getSelectedItem() == RAW) {
						if (raw_view.hasIntervalChanged()) {
							raw_view.refreshView();
						}
					}
				}
			}
		});

		// timeframe changed
		Framework.addEventHandler(TimeSelectionEvent.TYPE, new TimeSelectionEvent.Handler() {

			public void onTimeSelection(TimeSelectionEvent event) {
				// The shown tab refreshes now, and the hidden overview and raw tabs are only
				// flagged so they refresh on their next selection. The alarm tab is never flagged
				// because every selection of it refreshes it anyway.
				if (tabs.getSelectedIndex() == ALARM) {
					alarms_view.refreshView();
					overview_view.setIntervalChanged();
					raw_view.setIntervalChanged();
				} else if (tabs.getSelectedIndex() == OVERVIEW) {
					overview_view.refreshView();
					raw_view.setIntervalChanged();
				} else if (tabs.getSelectedIndex() == RAW) {
					raw_view.refreshView();
					overview_view.setIntervalChanged();
				} else {
					// Conversation or router tab shown: nothing refreshes now, and both data tabs
					// are flagged.
					overview_view.setIntervalChanged();
					raw_view.setIntervalChanged();
				}
			}
		});

		Framework.addEventHandler(SwitchTabEvent.TYPE, new SwitchTabEvent.Handler() {

			public void onSwitch(SwitchTabEvent event) {
				// A request for the tab already shown is ignored, with no clear or refresh.
				// Example: tab 3 while tab 1 is shown reveals the conversation tab, clears and
				// refills it, then selectTab(3) fires the selection handler, which pauses the
				// alarm timer and refreshes nothing else. For tabs 0 to 2 only selectTab runs, and
				// the selection handler does the refreshing.
				if (event.getTab() != tabs.getSelectedIndex()) {
					if (event.getTab() == CONVERSATION) {
						// make conversation tab visible
						if (!tabs.getTabWidget(CONVERSATION).getParent().isVisible()) {
							tabs.getTabWidget(CONVERSATION).getParent().setVisible(true);
						}
						// clear view before refresh
						conv_view.clearView();
						// pass content and id
						conv_view.refreshView(event.getContent(), event.getId());
					} else if (event.getTab() == ROUTER) {
						// Router content is passed without an id, unlike the conversation tab.
						if (!tabs.getTabWidget(ROUTER).getParent().isVisible()) {
							tabs.getTabWidget(ROUTER).getParent().setVisible(true);
						}
						router_view.clearView();
						router_view.refreshView(event.getContent());
					}
					// switch tab
					tabs.selectTab(event.getTab());
				}
			}
		});

		// hide router tab when a conversation is selected
		Framework.addEventHandler(ItemSelectionEvent.TYPE, new ItemSelectionEvent.Handler() {

			@Override
			public void onSelection(ItemSelectionEvent event) {
				// Only the router tab is hidden, and only the next router switch event shows it
				// again.
				if (event.getItem() instanceof MediaConversation) {
					tabs.getTabWidget(ROUTER).getParent().setVisible(false);
				}
			}
		});
	}
	
	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public void setInactive() {
		// nothing to do...
	}

	@Override
	public void setActive() {
		// Copies the framework's shared timeframe into this module's time widget each time the
		// module becomes active.
		time.setTimeframe(Framework.getState().getTimeframe());
	}

	@Override
	public void onModuleSwitch(String moduleFrom, Map<String, String> parameters) {
		// The source module and parameters are ignored; switching in only resyncs the timeframe.
		setActive();
	}
}
