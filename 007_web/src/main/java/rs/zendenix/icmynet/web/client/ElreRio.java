/*
 * Supplies the framework with application modules and settings panels by string tag, and sets up
 * and tears down the per-user application state. provideModule and provideSettingsPanel create an
 * object the first time its tag is requested and return the cached instance after that, so the
 * fields below are the shared state between calls. initAppState injects stylesheets, asks the
 * server for the user's time window and date format, broadcasts them as framework events and only
 * then calls appStateInitialized. With a netflow session it also starts two server status checks
 * whose results appear as messages. destroyAppState detaches and clears every cached object so the
 * next request builds it again.
 */
package rs.zendenix.icmynet.web.client;

import com.google.gwt.user.client.ui.IsWidget;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.dashboard.client.DashboardModule;
import rs.zendenix.icmynet.events.client.EventsModule;
import rs.zendenix.icmynet.flow.client.FlowModule;
import rs.zendenix.icmynet.flow.client.settings.FlowSettings;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckArchiveAndDatabaseStatusCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckArchiveAndDatabaseStatusResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabasePerformanceCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabasePerformanceResponse;
import rs.zendenix.icmynet.media.client.MediaModule;
import rs.zendenix.icmynet.media.client.view.settings.MediaSettings;
import rs.zendenix.icmynet.mib.client.MibModule;
import rs.zendenix.icmynet.mib.client.widgets.MibSettingsWidget;
import rs.zendenix.icmynet.multilog.client.MultilogModule;
import rs.zendenix.icmynet.multilog.client.MultilogSettings;
import rs.zendenix.icmynet.nms.client.NmsModule;
import rs.zendenix.icmynet.nms.client.settings.NmsSettings;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.command.SystemPropertiesPerUserCommand;
import rs.zendenix.icmynet.view.framework.client.command.SystemPropertiesPerUserResponse;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.module.Module;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.state.ItemSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.TimeSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.state.Timewindow;
import rs.zendenix.icmynet.web.client.logresource.MultiLogCss;
import rs.zendenix.icmynet.web.client.mibresource.MibCss;

/**
 * Implementation of the framework module provider for the ElreRio application.
 */
public class ElreRio extends Framework {
	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000); used to make the database performance check
	 * cover the last 24 hours.
	 */
	private static final long DAY = 86400000L;
	
	/**
	 * Module and panel fields stay null until their tag is first requested and are set back to
	 * null by destroyAppState, so null means "not built for the current application state".
	 */
	private MibModule mib;
	private MibSettingsWidget mibSettings;
	
	private MediaModule media;
	private MediaSettings mediaSettings;
	
	private MultilogModule multilog;
	private MultilogSettings multilogSettings;
	
	private FlowModule flow;
	private FlowSettings flowSettings;
	
	private NmsSettings nmsSettings;
	private NmsModule nms;
	
	private EventsModule events;
	
	private DashboardModule dashboard;

	/* 
	 * (non-Javadoc)
	 * @see rs.zendenix.icmynet.view.framework.client.Framework#provideModule(java.lang.String)
	 */
	@Override
	protected Module provideModule(String tag) {
		// Each branch builds its module once and then returns that instance until destroyAppState
		// clears it; for example, two calls with "netflow" create a single FlowModule. A tag not
		// matched here returns null.
		if(tag.equals("mib")) {
			if(mib == null) {
				mib = new MibModule();
			}
			return mib;
		} else if(tag.equals("eventlog")) {
			if(multilog == null) {
				multilog = new MultilogModule();
			}
			return multilog;
		} else if(tag.equals("medianet")) {
			if(media == null) {
				media = new MediaModule();
			}
			return media;
		} else if(tag.equals("netflow")) {
			if(flow == null) {
				flow = new FlowModule();
			}
			return flow;
		} else if(tag.equals("nms")) {
			if(nms == null) {
				nms = new NmsModule();
			}
			return nms;
		} else if(tag.equals("alarm")) {
			if(events == null) {
				events = new EventsModule();
			}
			return events;
		} else if (tag.equals("dashboard")) {
			if (dashboard == null) {
				dashboard = new DashboardModule();
			}
			return dashboard;
		} else {
			return null;			
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see rs.zendenix.icmynet.view.framework.client.Framework#getAvailableModules()
	 */
	@Override
	protected HashSet<String> getAvailableModules() {
		// A new set is built on each call, so a caller that changes it does not affect later
		// results.
		HashSet<String> set = new HashSet<String>();
		set.add("mib");
		set.add("eventlog");
		set.add("medianet");
		set.add("netflow");
		set.add("nms");
		set.add("alarm");
		return set;
	}

	@Override
	protected IsWidget provideSettingsPanel(String tag) {
		// Panels are cached the same way as modules. Only five tags have a panel; any other tag,
		// including alarm and dashboard, returns null.
		if(tag.equals("mib")) {
			if(mibSettings == null) {
				mibSettings = new MibSettingsWidget();
			}
			return mibSettings;
		} else if(tag.equals("eventlog")) {
			if(multilogSettings == null) {
				multilogSettings = new MultilogSettings();
			}
			return multilogSettings;
		} else if(tag.equals("medianet")) {
			if(mediaSettings == null) {
				mediaSettings = new MediaSettings();
			}
			return mediaSettings;
		} else if(tag.equals("netflow")) {
			if(flowSettings == null) {
				flowSettings = new FlowSettings();
			}
			return flowSettings;
		} else if(tag.equals("nms")) {
			if(nmsSettings == null) {
				nmsSettings = new NmsSettings();
			}
			return nmsSettings;
		} else {
			return null;			
		}
	}

	@Override
	protected void initAppState() {
		// ensureInjected adds each bundle's CSS to the page, and calling it again does not inject
		// the stylesheet a second time.
		MibCss.css.mib().ensureInjected();
		MultiLogCss.css.multilog().ensureInjected();

		// Without a misc session the user only sees an info message, and this method never calls
		// appStateInitialized.
		SecureSession sessionMisc = getSession("misc");
		if(sessionMisc == null) {
			Framework.fireEvent(new MessageEvent(MessageType.INFO, "You have no privileges set. You should contact your administrator."));
		} else {
			SystemPropertiesPerUserCommand cmd = new SystemPropertiesPerUserCommand("misc", sessionMisc, false);
			// Only these two per-user properties are requested, and the response map is read back
			// under the same names.
			cmd.getRequestProperties().add("TIMEWINDOW");
			cmd.getRequestProperties().add("DATE_FORMAT");
			Framework.execute(cmd, new ServiceResponse<SystemPropertiesPerUserResponse>() {
				@Override
				public void onResponse(SystemPropertiesPerUserResponse response) {
					String tws = response.getPropertyValues().get("TIMEWINDOW");
					// Uses the ordinal of LAST_DAY when the user has no stored window. A stored
					// value is used as an index into Timewindow.values(), so "0" selects the first
					// constant.
					int tw = Timewindow.LAST_DAY.ordinal();
					if(tws != null) {
						tw = Integer.parseInt(tws);
					}
					String df = response.getPropertyValues().get("DATE_FORMAT");
					if(df != null) {
						// The date format event is fired only when the user has one stored;
						// otherwise listeners keep whatever format they already had.
						Framework.fireEvent(new ItemSelectionEvent("DATE_FORMAT", df));
					}
					// The time frame and the window index are broadcast before
					// appStateInitialized, so listeners already hold them when the framework
					// continues.
					Framework.fireEvent(new TimeSelectionEvent(new Timeframe(Timewindow.values()[tw])));
					Framework.fireEvent(new ItemSelectionEvent("TIMEWINDOW", tw));
					// Completion is signalled from inside this asynchronous callback, which means
					// it happens only after the properties have arrived.
					ElreRio.this.appStateInitialized();
				}
			});	
			// The netflow checks are sent alongside the properties request and do not hold back
			// the completion signal.
			SecureSession sessionFlow = getSession("netflow");
			if(sessionFlow != null) {
				CheckDatabasePerformanceCommand dbCommand = new CheckDatabasePerformanceCommand(sessionFlow);
				dbCommand.setCheckEnd(new Date());
				// The start is now minus DAY, so the window is the 24 hours ending at the moment
				// of the call.
				dbCommand.setCheckStart(new Date(System.currentTimeMillis() - DAY));
				Framework.execute(dbCommand, new ServiceResponse<CheckDatabasePerformanceResponse>() {
					@Override
					public void onResponse(CheckDatabasePerformanceResponse result) {
						// A null message means there is nothing to report; any text is shown to
						// the user as a warning.
						if(result.getMessage() != null) {
							Framework.fireEvent(new MessageEvent(MessageType.WARNING, result.getMessage()));
						}
					}
				});
				CheckArchiveAndDatabaseStatusCommand archiveCommand = new CheckArchiveAndDatabaseStatusCommand(sessionFlow);
				Framework.execute(archiveCommand, new ServiceResponse<CheckArchiveAndDatabaseStatusResponse>() {
					@Override
					public void onResponse(CheckArchiveAndDatabaseStatusResponse result) {
						// Each message is fired with the detail list found under its own text. The
						// empty fallback map lets that lookup return null instead of failing when
						// the server sent no details.
						if(result.getArchiveMessages() != null) {
							HashMap<String, List<String>> details = result.getArchiveDetails();
							if(details == null) {
								details = new HashMap<String, List<String>>();
							}
							for(Map.Entry<MessageType, List<String>> entry : result.getArchiveMessages().entrySet()) {
								for(String message : entry.getValue()) {
									Framework.fireEvent(new MessageEvent(entry.getKey(), message, details.get(message)));
								}
							}
						}
						// Database messages are handled the same way, using their own detail map.
						if(result.getDatabaseMessages() != null) {
							HashMap<String, List<String>> details = result.getDatabaseDetails();
							if(details == null) {
								details = new HashMap<String, List<String>>();
							}
							for(Map.Entry<MessageType, List<String>> entry : result.getDatabaseMessages().entrySet()) {
								for(String message : entry.getValue()) {
									Framework.fireEvent(new MessageEvent(entry.getKey(), message, details.get(message)));
								}
							}
						}
					}
				});
			}
		}
	}

	@Override
	protected void destroyAppState() {
		// Each module is set inactive before it is detached, then nulled so that provideModule
		// builds a fresh one.
		if(mib != null) {
			mib.setInactive();
			mib.removeFromParent();
			mib = null;
		}
		if(media != null) {
			media.setInactive();
			media.removeFromParent();
			media = null;
		}
		if(flow != null) {
			// Of all the modules, only the flow module has its timers stopped, and this happens
			// before it is deactivated.
			flow.stopAllTimers();
			flow.setInactive();
			flow.removeFromParent();
			flow = null;
		}
		if(multilog != null) {
			multilog.setInactive();
			multilog.removeFromParent();
			multilog = null;
		}
		if(nms != null) {
			nms.setInactive();
			nms.removeFromParent();
			nms = null;
		}
		if(events != null) {
			events.setInactive();
			events.removeFromParent();
			events = null;
		}
		if (dashboard != null) {
			dashboard.setInactive();
			dashboard.removeFromParent();
			dashboard = null;
		}
		// Settings panels are only detached and cleared, because they have no inactive state to
		// set.
		if(mibSettings != null) {
			mibSettings.removeFromParent();
			mibSettings = null;
		}
		if(multilogSettings != null) {
			multilogSettings.removeFromParent();
			multilogSettings = null;
		}
		if(mediaSettings != null) {
			mediaSettings.removeFromParent();
			mediaSettings = null;
		}
		if(flowSettings != null) {
			flowSettings.removeFromParent();
			flowSettings = null;
		}
		if(nmsSettings != null) {
			nmsSettings.removeFromParent();
			nmsSettings = null;
		}
	}
}
