/*
 * Declares the localized strings for the dashboard's main panel, covering alarm status texts,
 * traffic "top" list titles, direction and unit labels, and severity names. GWT generates the
 * implementation at compile time, and each method returns the text stored under the key in its
 * @Key annotation for the active locale.
 */
package rs.zendenix.icmynet.dashboard.client.locale;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface DashboardMessages extends Messages {
  	/**
  	 * Created once when the interface is initialized, so callers share this instance. GWT.create
  	 * needs a class literal so the generator can resolve it during compilation.
  	 */
  	public static final DashboardMessages instance = GWT.create(DashboardMessages.class);
  	@Key("mainPanel.ActiveAlarms")
	String mainPanelActiveAlarms();

  	@Key("mainPanel.LoadingAlarms")
	String mainPanelLoadingAlarms();

  	@Key("mainPanel.NoActiveAlarms")
	String mainPanelNoActiveAlarms();

  	@Key("mainPanel.OtherAlarms")
	String mainPanelOtherAlarms();

  	@Key("mainPanel.Alarms")
	String mainPanelAlarms();

  	@Key("mainPanel.RefreshingAlarms")
	String mainPanelRefreshingAlarms();

  	@Key("mainPanel.AllTraffic")
	String mainPanelAllTraffic();

  	@Key("mainPanel.TopConversations")
	String mainPanelTopConversations();

  	@Key("mainPanel.TopEndUsers")
	String mainPanelTopEndUsers();

  	@Key("mainPanel.TopInterfaces")
	String mainPanelTopInterfaces();

  	@Key("mainPanel.TopServices")
	String mainPanelTopServices();

  	@Key("mainPanel.TopSubnetSets")
	String mainPanelTopSubnetSets();

  	@Key("mainPanel.OutIn")
	String mainPanelOutIn();

  	@Key("mainPanel.Bytes")
	String mainPanelBytes();

  	@Key("mainPanel.Flows")
	String mainPanelFlows();

  	@Key("mainPanel.Download")
	String mainPanelDownload();

  	@Key("mainPanel.Upload")
	String mainPanelUpload();

  	@Key("mainPanel.BitPerS")
	String mainPanelBitPerS();

  	@Key("mainPanel.Out")
	String mainPanelOut();

  	@Key("mainPanel.In")
	String mainPanelIn();

  	@Key("mainPanel.NoDataToShow")
	String mainPanelNoDataToShow();

  	@Key("mainPanel.InsufficientPrivileges")
	String mainPanelInsufficientPrivileges();

  	/**
  	 * Emergency through Debug are the eight syslog severity names, from most to least severe.
  	 */
  	@Key("mainPanel.Emergency")
	String mainPanelEmergency();

  	@Key("mainPanel.Alert")
	String mainPanelAlert();

  	@Key("mainPanel.Critical")
	String mainPanelCritical();

  	@Key("mainPanel.Error")
	String mainPanelError();

  	@Key("mainPanel.Warning")
	String mainPanelWarning();

  	@Key("mainPanel.Notice")
	String mainPanelNotice();

  	@Key("mainPanel.Informational")
	String mainPanelInformational();

  	@Key("mainPanel.Debug")
	String mainPanelDebug();

}
