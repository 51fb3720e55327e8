/*
 * Serves as the web client's application shell on top of Framework. It maps navigation tokens to
 * feature modules and settings panels, each built on first request and cached in a field until
 * destroyAppState drops it. initAppState loads per-user properties through the misc session, turns
 * them into time-window and date-format events, and only then calls appStateInitialized. Wizard
 * steps are requested alongside, and so are database and archive health checks for users with a
 * netflow session; their results are reported as message events. destroyAppState deactivates and
 * detaches every cached widget and nulls its field, so the next token request builds a fresh
 * instance.
 */
package rs.zendenix.icmynet.web.client;

import com.google.gwt.user.client.ui.IsWidget;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.elrerio.anomalydetection.client.AnomalyDetectionModule;
import org.elrerio.dashboard.v2.client.DashboardV2Module;

import rs.zendenix.icmynet.dashboard.client.DashboardModule;
import rs.zendenix.icmynet.events.client.EventsModule;
import rs.zendenix.icmynet.flow.client.FlowModule;
import rs.zendenix.icmynet.flow.client.settings.FlowSettings;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckArchiveAndDatabaseStatusCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckArchiveAndDatabaseStatusResponse;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabasePerformanceCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabasePerformanceResponse;
import rs.zendenix.icmynet.mib.client.MibModule;
import rs.zendenix.icmynet.mib.client.widgets.MibSettingsWidget;
import rs.zendenix.icmynet.multilog.client.MultilogModule;
import rs.zendenix.icmynet.multilog.client.MultilogSettings;
import rs.zendenix.icmynet.nms.client.NmsModule;
import rs.zendenix.icmynet.nms.client.settings.NmsSettings;
import rs.zendenix.icmynet.view.commons.util.state.Timewindow;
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
import rs.zendenix.icmynet.view.framework.client.state.WizardInitEvent;
import rs.zendenix.icmynet.view.framework.client.state.timeframe.TimeframeFactory;
import rs.zendenix.icmynet.view.framework.client.ui.wizard.command.LoadWizardStepsCommand;
import rs.zendenix.icmynet.view.framework.client.ui.wizard.command.LoadWizardStepsResponse;
import rs.zendenix.icmynet.web.client.logresource.MultiLogCss;
import rs.zendenix.icmynet.web.client.mibresource.MibCss;

public class ElreRio extends Framework {
	
	/**
	 * Milliseconds in one day: 1000 * 60 * 60 * 24 = 86,400,000. It fits in int arithmetic and
	 * sets the start of the database performance check.
	 */
	private static final long DAY = 1000 * 60 * 60 * 24;

	/**
	 * Each module and settings field stays null until its token is first requested, and
	 * destroyAppState resets it to null.
	 */
	private MibModule mib;
	private MibSettingsWidget mibSettings;
	
	private MultilogModule multilog;
	private MultilogSettings multilogSettings;
	
	private FlowModule flow;
	private FlowSettings flowSettings;
	
	private NmsSettings nmsSettings;
	private NmsModule nms;
	
	private EventsModule events;
	
	private DashboardModule dashboard;
	
	private DashboardV2Module dashboard_v2;
	
	private AnomalyDetectionModule anomalyDetection;

	/**
	 * Returns the cached module for a token and creates it on first use; an unknown token yields
	 * null. For example, two calls with "netflow" return the same FlowModule until destroyAppState
	 * clears it.
	 */
	@Override
	protected Module provideModule(String token) {
		if (token.equals("mib")) {
			if (mib == null) {
				mib = new MibModule();
			}
			return mib;
		} else if (token.equals("eventlog")) {
			if (multilog == null) {
				multilog = new MultilogModule();
			}
			return multilog;
		} else if (token.equals("netflow")) {
			if (flow == null) {
				flow = new FlowModule();
			}
			return flow;
		} else if (token.equals("nms")) {
			if (nms == null) {
				nms = new NmsModule();
			}
			return nms;
		} else if (token.equals("alarm")) {
			if (events == null) {
				events = new EventsModule();
			}
			return events;
		} else if (token.equals("dashboard")) {
			if (dashboard == null) {
				dashboard = new DashboardModule();
			}
			return dashboard;
		} else if (token.equals("dashboard_v2")) {
			if (dashboard_v2 == null) {
				dashboard_v2 = new DashboardV2Module();
			}
			return dashboard_v2;
		} else if (token.equals("anomalydetection")) {
			if (anomalyDetection == null) {
				anomalyDetection = new AnomalyDetectionModule();
			}
			return anomalyDetection;
		}
		return null;
	}
	
	/**
	 * Builds a new set on each call holding six tokens. "dashboard" and "anomalydetection" are
	 * resolved by provideModule but are not in this set.
	 */
	@Override
	protected Set<String> getAvailableModules() {
		Set<String> availableTokens = new HashSet<String>();
		availableTokens.add("mib");
		availableTokens.add("eventlog");
		availableTokens.add("netflow");
		availableTokens.add("nms");
		availableTokens.add("alarm");
		availableTokens.add("dashboard_v2");
		return availableTokens;
	}	

	/**
	 * Uses the same lazy cache as provideModule, but only the mib, eventlog, netflow and nms
	 * tokens have settings panels; any other token returns null.
	 */
	@Override
	protected IsWidget provideSettingsPanel(String token) {
		if (token.equals("mib")) {
			if (mibSettings == null) {
				mibSettings = new MibSettingsWidget();
			}
			return mibSettings;
		} else if (token.equals("eventlog")) {
			if (multilogSettings == null) {
				multilogSettings = new MultilogSettings();
			}
			return multilogSettings;
		} else if (token.equals("netflow")) {
			if (flowSettings == null) {
				flowSettings = new FlowSettings();
			}
			return flowSettings;
		} else if (token.equals("nms")) {
			if (nmsSettings == null) {
				nmsSettings = new NmsSettings();
			}
			return nmsSettings;
		}
		return null;
	}

	@Override
	protected void initAppState() {
		// Injects the mib and event log stylesheets before any module renders.
		MibCss.css.mib().ensureInjected();
		MultiLogCss.css.multilog().ensureInjected();
		
		//load common settings
		SecureSession session = Framework.getSession("misc");
		// Without a misc session no command below is sent, so appStateInitialized is never reached
		// on this path.
		if (session == null) {
			Framework.fireEvent(new MessageEvent(MessageType.INFO, "You have no privileges set. You should contact your administrator."));
			return;
		}
		// Requests only the two properties that the response handler reads.
		SystemPropertiesPerUserCommand cmd = new SystemPropertiesPerUserCommand("misc", session, false);
		cmd.getRequestProperties().add("TIMEWINDOW");
		cmd.getRequestProperties().add("DATE_FORMAT");
		
		Framework.execute(cmd, new ServiceResponse<SystemPropertiesPerUserResponse>() {
			public void onResponse(SystemPropertiesPerUserResponse response) {
				// Defaults to the ordinal of LAST_24_HOURS when the user has no stored window. A
				// stored value is a decimal ordinal string: "2" selects Timewindow.values()[2], so
				// it must parse and lie within the enum's range.
				int tw = Timewindow.LAST_24_HOURS.ordinal();
				String timeWindow = (String) response.getPropertyValues().get("TIMEWINDOW");
				if (timeWindow != null) {
					tw = Integer.parseInt(timeWindow);
				}
				String timeWindowFormat = (String) response.getPropertyValues().get("DATE_FORMAT");
				if (timeWindowFormat != null) {
					// The date format is broadcast only when one is stored; otherwise no event is
					// fired for it.
					Framework.fireEvent(new ItemSelectionEvent("DATE_FORMAT", timeWindowFormat));
				}
				// Publishes the window twice, as a concrete timeframe and as the raw ordinal under
				// TIMEWINDOW. appStateInitialized runs only after these events, once the server
				// has answered.
				Framework.fireEvent(new TimeSelectionEvent(TimeframeFactory.from(Timewindow.values()[tw])));
				Framework.fireEvent(new ItemSelectionEvent("TIMEWINDOW", tw));			
				appStateInitialized();
			}
		});
		
		// Sent without waiting for the properties response. Wizard state is published only when
		// the server reports success; otherwise nothing is fired.
		Framework.execute(new LoadWizardStepsCommand(session), new ServiceResponse<LoadWizardStepsResponse>() {
			@Override
			public void onResponse(LoadWizardStepsResponse response) {
				if (response.isSuccess()) {
					Framework.fireEvent(new WizardInitEvent(response.isWizardMuted(), response.isWizardPanelVisible(), response.getSteps()));
				}
			}
		});
		
		// Health checks run only for users who hold a netflow session.
		SecureSession flowSession = Framework.getSession("netflow");
		//check database performance and archive/database status
		if (flowSession != null) {
			CheckDatabasePerformanceCommand dbCommand = new CheckDatabasePerformanceCommand(flowSession);
			dbCommand.setCheckEnd(new Date());
			// The check covers exactly DAY milliseconds up to now: a check at noon covers noon
			// yesterday to noon today.
			dbCommand.setCheckStart(new Date(System.currentTimeMillis() - DAY));
			Framework.execute(dbCommand, new ServiceResponse<CheckDatabasePerformanceResponse>() {
				@Override
				public void onResponse(CheckDatabasePerformanceResponse result) {
					// A null message means nothing to report; any text is shown as a warning.
					if (result.getMessage() != null) {
						fireEvent(new MessageEvent(MessageType.WARNING, result.getMessage()));
					}
				}
			});
			CheckArchiveAndDatabaseStatusCommand archiveCommand = new CheckArchiveAndDatabaseStatusCommand(flowSession);
			Framework.execute(archiveCommand, new ServiceResponse<CheckArchiveAndDatabaseStatusResponse>() {
				@Override
				public void onResponse(CheckArchiveAndDatabaseStatusResponse result) {
					if (result.getArchiveMessages() != null) {
						// Details are keyed by message text. Swapping a null map for an empty one
						// lets details.get return null per message instead of throwing.
						HashMap<String, List<String>> details = result.getArchiveDetails();
						if (details == null) {
							details = new HashMap<>();
						}
						// Each message keeps the severity given by its map key, so one response
						// can raise messages of several types.
						for (Map.Entry<MessageType, List<String>> entry : result.getArchiveMessages().entrySet()) {
							for (String message : entry.getValue()) {
								fireEvent(new MessageEvent(entry.getKey(), message, details.get(message)));
							}
						}
					}
					// Database messages follow the same pattern with their own details map.
					if (result.getDatabaseMessages() != null) {
						HashMap<String, List<String>> details = result.getDatabaseDetails();
						if (details == null) {
							details = new HashMap<>();
						}
						for (Map.Entry<MessageType, List<String>> entry : result.getDatabaseMessages().entrySet()) {
							for (String message : entry.getValue()) {
								fireEvent(new MessageEvent(entry.getKey(), message, details.get(message)));
							}
						}
					}
				}
			});
		}
	}

	@Override
	protected void destroyAppState() {		
		// Each module is deactivated before it is detached, and flow also stops its timers first.
		// Nulling each field makes provideModule build a new instance next time.
		if (mib != null) {
			mib.setInactive();
			mib.removeFromParent();
			mib = null;
		}
		if (flow != null) {
			flow.stopAllTimers();
			flow.setInactive();
			flow.removeFromParent();
			flow = null;
		}
		if (multilog != null) {
			multilog.setInactive();
			multilog.removeFromParent();
			multilog = null;
		}
		if (nms != null) {
			nms.setInactive();
			nms.removeFromParent();
			nms = null;
		}
		if (events != null) {
			events.setInactive();
			events.removeFromParent();
			events = null;
		}
		if (dashboard != null) {
			dashboard.setInactive();
			dashboard.removeFromParent();
			dashboard = null;
		}
		if (dashboard_v2 != null) {
			dashboard_v2.setInactive();
			dashboard_v2.removeFromParent();
			dashboard_v2 = null;
		}
		if (anomalyDetection != null) {
			anomalyDetection.setInactive();
			anomalyDetection.removeFromParent();
			anomalyDetection = null;
		}
		
		// Settings panels only need to be detached and dropped.
		if (mibSettings != null) {
			mibSettings.removeFromParent();
			mibSettings = null;
		}
		if (multilogSettings != null) {
			multilogSettings.removeFromParent();
			multilogSettings = null;
		}
		if (flowSettings != null) {
			flowSettings.removeFromParent();
			flowSettings = null;
		}
		if (nmsSettings != null) {
			nmsSettings.removeFromParent();
			nmsSettings = null;
		}
	}


}
