/*
 * Builds the set of request handlers this web service exposes, grouped by module: system
 * properties, MIB and SNMP, MIB browser modules, multilog, user and lookup settings, shared filter
 * actions, flow, NMS devices, license, events and policies. Each handler is created with new
 * inside initialize() and handed to registerHandler, which is inherited from
 * AbstractSecureService. The superclass decides how requests are matched to the registered
 * handlers. Only one handler receives another handler through its constructor, the DSCP pair, so
 * the order of those two lines matters. The other lines depend on nothing but their own
 * constructors.
 */
package rs.zendenix.icmynet.web.server;

import rs.zendenix.icmynet.commons.filteraction.server.GetFilterActionHandler;
import rs.zendenix.icmynet.commons.filteraction.server.GetFilterActionSetHandler;
import rs.zendenix.icmynet.commons.filteraction.server.RemoveFilterActionHandler;
import rs.zendenix.icmynet.commons.filteraction.server.SaveFilterActionHandler;
import rs.zendenix.icmynet.commons.filteraction.server.SwapFilterActionHandler;
import rs.zendenix.icmynet.events.server.GetEventsHandler;
import rs.zendenix.icmynet.flow.server.dataloader.handlers.LoadDataHandler;
import rs.zendenix.icmynet.flow.server.dataloader.handlers.SystemHandler;
import rs.zendenix.icmynet.flow.server.discover.DiscoverHandler;
import rs.zendenix.icmynet.flow.server.favorite.FavoriteHandler;
import rs.zendenix.icmynet.flow.server.performance.CheckArchiveAndDatabaseStatusHandler;
import rs.zendenix.icmynet.flow.server.performance.CheckDatabasePerformanceHandler;
import rs.zendenix.icmynet.flow.server.performance.CheckDatabaseStatusHandler;
import rs.zendenix.icmynet.flow.server.rawdata.handlers.FlowExportCSVHandler;
import rs.zendenix.icmynet.flow.server.rawdata.handlers.FlowRawDataTreeHandler;
import rs.zendenix.icmynet.flow.server.rawdata.handlers.RawDataGetFlowElementHandler;
import rs.zendenix.icmynet.flow.server.rawdata.handlers.RawDataTableConfigurationHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowAggregatorFilterUpdateHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowAlarmGetHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowAlarmRemoveHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowAlarmSaveHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowConfigurationGetHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowConfigurationSetHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowCounterConfigurationGetHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowCounterConfigurationSetHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowGetAllSubnetSetsHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowPatternsGetHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowPatternsSetHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowSubnetSetSetHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowSubnetSetsGetTopHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowSubnetsGetHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowSubnetsGetTopHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.FlowSubnetsSetHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.exporter.FlowExporterSampleRatioHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.exporter.FlowExporterSampleRatioSetHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.exportimport.FlowConfigPrepareExportHandler;
import rs.zendenix.icmynet.flow.server.settings.handlers.exportimport.FlowExportImportHandler;
import rs.zendenix.icmynet.flow.server.tree.NetFlowTreeHandler;
import rs.zendenix.icmynet.mib.server.AddMibFavoriteHandler;
import rs.zendenix.icmynet.mib.server.GetDevicesHandler;
import rs.zendenix.icmynet.mib.server.GetMibElementHandler;
import rs.zendenix.icmynet.mib.server.GetMibFavoritesHandler;
import rs.zendenix.icmynet.mib.server.GetModuleDependenciesHandler;
import rs.zendenix.icmynet.mib.server.GetModuleStatusHandler;
import rs.zendenix.icmynet.mib.server.GetModulesHandler;
import rs.zendenix.icmynet.mib.server.LoadModuleHandler;
import rs.zendenix.icmynet.mib.server.MibDetailsHandler;
import rs.zendenix.icmynet.mib.server.MibElementsHandler;
import rs.zendenix.icmynet.mib.server.MibPropertiesHandler;
import rs.zendenix.icmynet.mib.server.MibSearchHandler;
import rs.zendenix.icmynet.mib.server.RemoveDeviceHandler;
import rs.zendenix.icmynet.mib.server.RemoveMibFavoriteHandler;
import rs.zendenix.icmynet.mib.server.RemoveModuleHandler;
import rs.zendenix.icmynet.mib.server.RemoveTempFileHandler;
import rs.zendenix.icmynet.mib.server.SaveDeviceHandler;
import rs.zendenix.icmynet.mib.server.SnmpGetHandler;
import rs.zendenix.icmynet.mib.server.SnmpSetHandler;
import rs.zendenix.icmynet.mib.server.TestPolicyHandler;
import rs.zendenix.icmynet.mib.server.report.GetAllReportsHandler;
import rs.zendenix.icmynet.mib.server.report.GetColumnTransientInfoHandler;
import rs.zendenix.icmynet.mib.server.report.GetMibTableColumnsHandler;
import rs.zendenix.icmynet.mib.server.report.GetReportHandler;
import rs.zendenix.icmynet.mib.server.report.GetSnmpViewDataHandler;
import rs.zendenix.icmynet.mib.server.report.MibMatchByOidHandler;
import rs.zendenix.icmynet.mib.server.report.MibSearchByOidOrNameHandler;
import rs.zendenix.icmynet.mib.server.report.RemoveReportHandler;
import rs.zendenix.icmynet.mib.server.report.SaveReportHandler;
import rs.zendenix.icmynet.multilog.server.configuration.EventlogAlarmRemoveHandler;
import rs.zendenix.icmynet.multilog.server.configuration.EventlogAlarmSaveHandler;
import rs.zendenix.icmynet.multilog.server.configuration.GetEventlogAlarmsHandler;
import rs.zendenix.icmynet.multilog.server.configuration.MultilogConfigurationHandler;
import rs.zendenix.icmynet.multilog.server.configuration.MultilogConfigurationSetHandler;
import rs.zendenix.icmynet.multilog.server.configuration.NotifyConfigurationChangeHandler;
import rs.zendenix.icmynet.multilog.server.performance.GetMultilogPerformanceHandler;
import rs.zendenix.icmynet.multilog.server.syslog.GetExporterNamesHandler;
import rs.zendenix.icmynet.multilog.server.syslog.GetSyslogMessagesHandler;
import rs.zendenix.icmynet.multilog.server.syslog.GetSyslogStatisticsHandler;
import rs.zendenix.icmynet.multilog.server.trap.GetTrapMessagesHandler;
import rs.zendenix.icmynet.nms.server.devices.DepthDiscoveryHandler;
import rs.zendenix.icmynet.nms.server.devices.DeviceDiscoveryHandler;
import rs.zendenix.icmynet.nms.server.devices.DeviceSubdeviceDeleteHandler;
import rs.zendenix.icmynet.nms.server.devices.DiscoveryHandler;
import rs.zendenix.icmynet.nms.server.devices.GetSubdevicesHandler;
import rs.zendenix.icmynet.nms.server.devices.GetSubdevicesViewHandler;
import rs.zendenix.icmynet.nms.server.devices.NmsGetDevicesHandler;
import rs.zendenix.icmynet.nms.server.settings.CategoriesHandler;
import rs.zendenix.icmynet.nms.server.settings.CategoriesSetHandler;
import rs.zendenix.icmynet.nms.server.settings.GetTypesHandler;
import rs.zendenix.icmynet.nms.server.settings.ManageTypesHandler;
import rs.zendenix.icmynet.nms.server.settings.ValueTypeHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.AbstractSecureService;
import rs.zendenix.icmynet.view.framework.server.rpc.EditMyAccountHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.GetDbVersionHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.GetEmailPropertiesHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.GetLoggedUserHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.GetSystemPropertiesHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.SaveEmailPropertiesHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.SaveSystemPropertiesHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.SystemPropertiesPerUserHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.license.GetLicensePropertiesHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.AllUsersDataHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.DbAsInfoHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.DbDscpInfoHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.DbProtocolInfoHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.DbServiceInfoHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.GetAsInfoHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.GetAvailableModulesHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.GetDscpInfoHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.GetPoliciesHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.GetProtocolInfoHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.GetServiceDataInfoHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.IsSnmpPolicyRemovableHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.RemovePolicyHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.RemoveUserHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.SavePolicyHandler;
import rs.zendenix.icmynet.view.framework.server.rpc.settings.SaveUserHandler;

public class WebSecureService extends AbstractSecureService {

	/**
	 * Fixed serialization version id. Java serialization rejects a stream whose stored id differs
	 * from this value when the object is read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each call constructs a fresh object for every handler listed. Calling it twice registers a
	 * second set, and registerHandler alone decides what happens to handlers registered more than
	 * once.
	 */
	@Override
	public void initialize() {
		// The first six handlers cover reading and saving system-wide properties, the database
		// version lookup, reading and saving email properties, and per-user properties. They come
		// from the framework rpc package and sit ahead of the module groups.
		registerHandler(new GetSystemPropertiesHandler());
		registerHandler(new SaveSystemPropertiesHandler());
		registerHandler(new GetDbVersionHandler());
		registerHandler(new GetEmailPropertiesHandler());
		registerHandler(new SaveEmailPropertiesHandler());
		registerHandler(new SystemPropertiesPerUserHandler());
		
		// MIB
		registerHandler(new GetMibElementHandler());
		// MIB element, detail, search and favourite handlers come first. They are followed by the
		// report handlers for getting, saving, removing and listing reports, then the report
		// helpers for SNMP view data, MIB table columns, OID matching and transient column info.
		// The report classes come from the mib report package, the rest from the mib server
		// package.
		registerHandler(new MibElementsHandler());
		registerHandler(new MibDetailsHandler());
		registerHandler(new MibSearchHandler());
		registerHandler(new AddMibFavoriteHandler());
		registerHandler(new RemoveMibFavoriteHandler());
		registerHandler(new GetMibFavoritesHandler());
		registerHandler(new MibMatchByOidHandler());
		registerHandler(new GetReportHandler());
		registerHandler(new SaveReportHandler());
		registerHandler(new RemoveReportHandler());
		registerHandler(new GetAllReportsHandler());
		registerHandler(new GetSnmpViewDataHandler());
		registerHandler(new GetMibTableColumnsHandler());
		registerHandler(new MibSearchByOidOrNameHandler());
		registerHandler(new GetColumnTransientInfoHandler());

		// SNMP get and set plus device listing, saving and removal. These device handlers are the
		// mib package's classes. They are separate from NmsGetDevicesHandler and the other NMS
		// device handlers registered further down.
		registerHandler(new SnmpGetHandler());
		registerHandler(new SnmpSetHandler());
		registerHandler(new GetDevicesHandler());
		registerHandler(new SaveDeviceHandler());
		registerHandler(new RemoveDeviceHandler());

		// TestPolicyHandler comes from the mib package, while the get, save and remove policy
		// handlers come from the framework settings package. The policy removability check is
		// registered separately at the end of the method.
		registerHandler(new TestPolicyHandler());
		registerHandler(new GetPoliciesHandler());
		registerHandler(new SavePolicyHandler());
		registerHandler(new RemovePolicyHandler());

		// MIB Browser
		registerHandler(new MibPropertiesHandler());
		// Module handling for the MIB browser: listing modules, reading their dependencies and
		// status, loading and removing a module, and removing a temporary file.
		registerHandler(new GetModulesHandler());
		registerHandler(new GetModuleDependenciesHandler());
		registerHandler(new GetModuleStatusHandler());
		registerHandler(new LoadModuleHandler());
		registerHandler(new RemoveModuleHandler());
		registerHandler(new RemoveTempFileHandler());

		// MultiLog
		registerHandler(new GetSyslogStatisticsHandler());
		// Multilog handlers for syslog messages, statistics and exporter names, trap messages,
		// performance data, multilog configuration reads and writes with change notification, and
		// event-log alarm listing, saving and removal.
		registerHandler(new GetSyslogMessagesHandler());
		registerHandler(new GetExporterNamesHandler());
		registerHandler(new GetTrapMessagesHandler());
		registerHandler(new GetMultilogPerformanceHandler());
		registerHandler(new MultilogConfigurationHandler());
		registerHandler(new MultilogConfigurationSetHandler());
		registerHandler(new NotifyConfigurationChangeHandler());
		registerHandler(new GetEventlogAlarmsHandler());
		registerHandler(new EventlogAlarmSaveHandler());
		registerHandler(new EventlogAlarmRemoveHandler());
		
		// Settings
		registerHandler(new AllUsersDataHandler());
		// User administration: the handler listed just above loads all users' data, and these two
		// save and remove a user.
		registerHandler(new SaveUserHandler());
		registerHandler(new RemoveUserHandler());
		// Lists the modules available to the settings screens. It is registered here with the user
		// handlers rather than in a module group.
		registerHandler(new GetAvailableModulesHandler());
		
		// The DSCP read handler is kept in a local variable so that the same instance is
		// registered and also passed into DbDscpInfoHandler. It must therefore be built before
		// that constructor runs. This is the only place in the method where one handler is wired
		// to another.
		GetDscpInfoHandler getDscpHandler = new GetDscpInfoHandler();
		registerHandler(getDscpHandler);
		registerHandler(new DbDscpInfoHandler(getDscpHandler));
		// Service, AS and protocol lookups follow the same Get and Db naming as DSCP. Unlike
		// DbDscpInfoHandler, each Db handler here is built with no argument and receives no
		// reference to its Get counterpart.
		registerHandler(new GetServiceDataInfoHandler());
		registerHandler(new DbServiceInfoHandler());
		registerHandler(new GetAsInfoHandler());
		registerHandler(new DbAsInfoHandler());
		registerHandler(new GetProtocolInfoHandler());
		registerHandler(new DbProtocolInfoHandler());
		
		// Common
		registerHandler(new GetFilterActionHandler());
		// Filter action handlers from the commons package: get one, get a set, save, remove and
		// swap. They sit in the Common group because their package is shared rather than tied to
		// one module.
		registerHandler(new GetFilterActionSetHandler());
		registerHandler(new SaveFilterActionHandler());
		registerHandler(new RemoveFilterActionHandler());
		registerHandler(new SwapFilterActionHandler());
		// Logged-user lookup and own-account editing come from the framework rpc package, like the
		// property handlers at the top.
		registerHandler(new GetLoggedUserHandler());
		registerHandler(new EditMyAccountHandler());
		
		// Flow
		registerHandler(new LoadDataHandler());
		// Flow data loading, the flow tree, discovery, system data, favourites, the database
		// performance check, and flow alarm get, save and remove. Flow configuration reads and
		// writes follow, together with the aggregator filter update.
		registerHandler(new NetFlowTreeHandler());
		registerHandler(new DiscoverHandler());
		registerHandler(new SystemHandler());
		registerHandler(new FavoriteHandler());
		registerHandler(new CheckDatabasePerformanceHandler());
		registerHandler(new FlowAlarmGetHandler());
		registerHandler(new FlowAlarmSaveHandler());
		registerHandler(new FlowAlarmRemoveHandler());
		registerHandler(new FlowConfigurationGetHandler());
		registerHandler(new FlowConfigurationSetHandler());
		registerHandler(new FlowAggregatorFilterUpdateHandler());
		
		// Flow settings are registered as get and set pairs for subnets, patterns and counter
		// configuration. Raw-data tree and table handlers, subnet set handlers and the top-subnet
		// queries follow.
		registerHandler(new FlowSubnetsGetHandler());
		registerHandler(new FlowSubnetsSetHandler());
		registerHandler(new FlowPatternsGetHandler());
		registerHandler(new FlowPatternsSetHandler());
		registerHandler(new FlowCounterConfigurationGetHandler());
		registerHandler(new FlowCounterConfigurationSetHandler());
		registerHandler(new FlowRawDataTreeHandler());
		registerHandler(new FlowGetAllSubnetSetsHandler());
		registerHandler(new FlowSubnetSetSetHandler());
		registerHandler(new RawDataTableConfigurationHandler());
		registerHandler(new RawDataGetFlowElementHandler());
		registerHandler(new FlowSubnetSetsGetTopHandler());
		registerHandler(new FlowSubnetsGetTopHandler());
		// Configuration export and import, export preparation, and the exporter sample ratio read
		// and write. The exporter ratio handlers come from the exporter sub-package, the
		// export-import pair from the exportimport sub-package.
		registerHandler(new FlowExportImportHandler());
		registerHandler(new FlowConfigPrepareExportHandler());
		registerHandler(new FlowExporterSampleRatioHandler());
		registerHandler(new FlowExporterSampleRatioSetHandler());
		// Archive and database status checks from the flow performance package, then CSV export of
		// raw flow data from the rawdata handlers package.
		registerHandler(new CheckArchiveAndDatabaseStatusHandler());
		registerHandler(new CheckDatabaseStatusHandler());
		registerHandler(new FlowExportCSVHandler());

		// NMS Settings
		registerHandler(new NmsGetDevicesHandler());
		// NMS device handlers: subdevice listing and view, three discovery variants (general,
		// depth and per device), and deletion of a device's subdevices.
		registerHandler(new GetSubdevicesHandler());
		registerHandler(new GetSubdevicesViewHandler());
		registerHandler(new DiscoveryHandler());
		registerHandler(new DepthDiscoveryHandler());
		registerHandler(new DeviceDiscoveryHandler());
		registerHandler(new DeviceSubdeviceDeleteHandler());
		// NMS settings for types (get and manage), categories (get and set) and value types. These
		// come from the nms settings package rather than the devices package used just above.
		registerHandler(new GetTypesHandler());
		registerHandler(new ManageTypesHandler());
		registerHandler(new CategoriesHandler());
		registerHandler(new CategoriesSetHandler());
		registerHandler(new ValueTypeHandler());
		
		// License Properties
		registerHandler(new GetLicensePropertiesHandler());

		// Events
		registerHandler(new GetEventsHandler());
		
		// Policies
		registerHandler(new IsSnmpPolicyRemovableHandler());
	}

}
