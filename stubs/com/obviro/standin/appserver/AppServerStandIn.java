// Stand-in for the network-management application server: its Health URL and, over Hessian, the services start-up, sign-in and the inventory portlets call.
package com.obviro.standin.appserver;

import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.obviro.assure.interfaces.IAlarmService;
import com.obviro.mbeans.ILogService;
import com.obviro.mediation.api.IPingService;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.alarms.IEventHistory;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.audit.IAuditService;
import com.obviro.nvsi.circuits.ICircuitService;
import com.obviro.nvsi.container.IContainerClientService;
import com.obviro.nvsi.container.IContainerTreeService;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.changemgmt.IChangeMgmtService;
import com.obviro.nvsi.configure.IConfigureService;
import com.obviro.nvsi.core.IAdhocDB;
import com.obviro.nvsi.core.IDriverProfileService;
import com.obviro.nvsi.core.IReleaseInfo;
import com.obviro.nvsi.core.IServerInfo;
import com.obviro.nvsi.devicedriver.IShowDataService;
import com.obviro.nvsi.directaccess.IDirectAccessService;
import com.obviro.nvsi.factory.NetViewProxyFactory;
import com.obviro.nvsi.core.ImportExportService;
import com.obviro.nvsi.fileserver.IFileServerService;
import com.obviro.redcell.interfaces.common.coordinate.ICoordinateService;
import com.obviro.nvsi.inventory.actionitem.IActionItemService;
import com.obviro.nvsi.inventory.job.IJobService;
import com.obviro.nvsi.netrestore.IBackupService;
import com.obviro.nvsi.netrestore.IRestoreService;
import com.obviro.nvsi.netrestore.IDeployService;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.sc.ISCServiceReview;
import com.obviro.nvsi.sc.ISubscriberService;
import com.obviro.nvsi.sc.ISvcDiscService;
import com.obviro.nvsi.schedule.IScheduleService;
import com.obviro.nvsi.netrestore.IOSImage;
import com.obviro.nvsi.report.IReportBridgeService;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.nvsi.inventory.auth.IAuthenticationService;
import com.obviro.nvsi.inventory.IClassIdentifierService;
import com.obviro.nvsi.inventory.IReferenceTree;
import com.obviro.nvsi.inventory.category.ICategoryService;
import com.obviro.nvsi.inventory.contact.IContactService;
import com.obviro.nvsi.inventory.maintenancelog.IMaintenanceLogManagement;
import com.obviro.nvsi.inventory.context.IContextService;
import com.obviro.nvsi.inventory.dap.IDAPService;
import com.obviro.nvsi.inventory.discovery.IDiscoveryService;
import com.obviro.nvsi.inventory.dsi.ICustomAttributeService;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.inventory.equipment.IResourceService;
import com.obviro.nvsi.inventory.entitytype.IEntityTypeService;
import com.obviro.nvsi.inventory.equipmentgroup.IEquipmentGroupService;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.inventory.link.ILinkService;
import com.obviro.nvsi.inventory.mediation.IMediationService;
import com.obviro.nvsi.inventory.nfv.IVimSnapinDataService;
import com.obviro.nvsi.inventory.pool.IPoolService;
import com.obviro.nvsi.inventory.storage.IStorageService;
import com.obviro.nvsi.inventory.task.ITaskDataService;
import com.obviro.nvsi.inventory.task.ITaskService;
import com.obviro.nvsi.inventory.usermgmt.IGroupService;
import com.obviro.nvsi.inventory.usermgmt.IPermissionService;
import com.obviro.nvsi.inventory.usermgmt.IUserService;
import com.obviro.nvsi.license.ILicenseService;
import com.obviro.nvsi.mib.IMibService;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.nvsi.monitor.IMonitorEditService;
import com.obviro.nvsi.monitor.IMonitorService;
import com.obviro.nvsi.monitor.IRetentionService;
import com.obviro.nvsi.performance.IKPIService;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.nvsi.rtcp.IRTCPService;
import com.obviro.nvsi.settings.SettingsService;
import com.obviro.nvsi.supportassist.ISupportAssist;
import com.obviro.nvsi.tests.TestService;
import com.obviro.nvsi.traffic.ITrafficService;
import com.obviro.redcell.interfaces.common.action.IActionAssociationService;
import com.obviro.redcell.interfaces.common.action.IActionGroupService;
import com.obviro.redcell.interfaces.equipment.configure.IDiscreteCategoryService;
import com.obviro.redcell.netrestore.interfaces.ILabelService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small HTTP server in place of the application server. It answers
 * {@code GET /NetViewFactory/Health} with 200 and serves each service it holds at
 * {@code /NetViewFactory/<interface name>} over Hessian, as {@link NetViewProxyFactory} calls it.
 * Other interfaces are not there (404). What the services are given is kept in memory while the
 * server runs.
 */
public class AppServerStandIn
{
    public static final String HEALTH_PATH = NetViewProxyFactory.SERVICE_PATH + "Health";

    private static final String HESSIAN_CONTENT_TYPE = "x-application/hessian";

    /** The names of the interfaces served. */
    private static final List<String> SERVED = new ArrayList<String>();

    private final HttpServer server;
    private final ExecutorService executor;

    private AppServerStandIn(HttpServer server, ExecutorService executor)
    {
        this.server = server;
        this.executor = executor;
    }

    /**
     * Starts the server at the address and port (0: any free port).
     * 
     * @throws IOException when the address cannot be bound, e.g. the port is taken
     */
    public static AppServerStandIn start(InetAddress address, int port) throws IOException
    {
        StandInInventory inventory = new StandInInventory(new StandInEntityTypes());
        StandInPermissionService permissions = new StandInPermissionService();
        StandInGroupService userGroups = new StandInGroupService(inventory, permissions);
        StandInUserService users = new StandInUserService(userGroups, permissions);
        StandInContextService contexts = new StandInContextService();
        StandInEventHistory history = new StandInEventHistory(inventory);
        StandInAuditService audit = new StandInAuditService(inventory, users, history);
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        serve(server, IReleaseInfo.class, new StandInReleaseInfo(SERVED));
        serve(server, IUserService.class, users);
        serve(server, IGroupService.class, userGroups);
        serve(server, IPermissionService.class, permissions);
        StandInAuthenticationService authentications = new StandInAuthenticationService(inventory, audit);
        StandInJobs jobs = new StandInJobs(audit);
        serve(server, IAuthenticationService.class, authentications);
        serve(server, IJobService.class, new StandInJobService(jobs));
        StandInDiscoveryService discovery = new StandInDiscoveryService(inventory, authentications, jobs, audit);
        serve(server, IDiscoveryService.class, discovery);
        StandInScheduleService schedules = new StandInScheduleService(inventory, jobs);
        StandInActionGroupService actionGroups = new StandInActionGroupService(inventory);
        serve(server, IScheduleService.class, schedules);
        serve(server, IActionGroupService.class, actionGroups);
        StandInMediationService mediation = new StandInMediationService(inventory);
        serve(server, IMediationService.class, mediation);
        StandInImportExportService importExport = new StandInImportExportService(inventory, discovery, authentications, mediation,
                new StandInEntityImportExport(inventory));
        serve(server, ImportExportService.class, importExport);
        serve(server, IDAPService.class, new StandInDAPService(inventory, jobs));
        serve(server, IFileServerService.class, new StandInFileServerService(inventory, jobs));
        serve(server, SettingsService.class, new StandInSettingsService());
        serve(server, ISupportAssist.class, new StandInSupportAssist());
        serve(server, ILicenseService.class, new StandInLicenseService());
        serve(server, ICustomAttributeService.class, new StandInCustomAttributeService(inventory.types()));
        StandInAdaptiveCLIService acli = new StandInAdaptiveCLIService(inventory, audit);
        serve(server, IAdaptiveCLIService.class, acli);
        StandInTaskService tasks = new StandInTaskService(inventory, acli);
        serve(server, ITaskService.class, tasks);
        serve(server, IActionAssociationService.class, new StandInActionAssociationService(inventory));
        StandInTaskDataService taskData = new StandInTaskDataService(inventory, actionGroups, schedules, jobs);
        tasks.setTaskData(taskData);
        serve(server, ITaskDataService.class, taskData);
        serve(server, IAdhocDB.class, new StandInAdhocDB(users, inventory.types()));
        serve(server, IContextService.class, contexts);
        StandInDSIService dsi = new StandInDSIService(inventory, contexts);
        dsi.setTaskData(taskData);
        serve(server, IDSIService.class, dsi);
        StandInClassIdentifierService classIds = new StandInClassIdentifierService(inventory);
        serve(server, IClassIdentifierService.class, classIds);
        StandInDSIWriteService write = new StandInDSIWriteService(inventory, classIds);
        serve(server, IDSIWriteService.class, write);
        StandInEntityTypeService entityTypes = new StandInEntityTypeService(inventory, write);
        serve(server, IEntityTypeService.class, entityTypes);
        acli.setEntityTypes(entityTypes);
        serve(server, IReferenceTree.class, new StandInReferenceTree(inventory));
        serve(server, IDiscreteCategoryService.class, new StandInDiscreteCategoryService());
        StandInEquipmentGroupService groups = new StandInEquipmentGroupService(inventory);
        serve(server, IEquipmentGroupService.class, groups);
        serve(server, ICategoryService.class, groups);
        StandInContainerService containers = new StandInContainerService(inventory, groups);
        serve(server, IContainerClientService.class, containers);
        serve(server, IContainerTreeService.class, containers);
        serve(server, IAlarmService.class, new StandInAlarmStateService(inventory, containers));
        StandInResourceService resources = new StandInResourceService(inventory, groups, containers, authentications);
        serve(server, IDriverProfileService.class, new StandInDriverProfileService(inventory, resources));
        serve(server, IResourceService.class, resources);
        serve(server, ICoordinateService.class, new StandInCoordinateService(inventory, containers));
        serve(server, IContactService.class, new StandInContactService(inventory));
        serve(server, IMaintenanceLogManagement.class, new StandInMaintenanceLogService(inventory));
        serve(server, IEventHistory.class, history);
        serve(server, IAuditService.class, audit);
        StandInEventService events = new StandInEventService(inventory, audit, dsi);
        serve(server, IEventService.class, events);
        serve(server, IRTCPService.class, new StandInRTCPService(inventory));
        StandInEventRulesService eventRules = new StandInEventRulesService(inventory, events, audit);
        history.resolveWith(events, eventRules);
        serve(server, IEventRulesService.class, eventRules);
        serve(server, IFilterService.class, new StandInFilterService(inventory, users));
        serve(server, ISubscriberService.class, new StandInSubscriberService(inventory, write));
        serve(server, IOSImage.class, new StandInOSImage(inventory, jobs));
        serve(server, IDeployService.class, new StandInDeployService(inventory, jobs, schedules));
        serve(server, IConfigureService.class, new StandInConfigureService(inventory, jobs));
        StandInBackupService backups = new StandInBackupService(inventory, jobs, schedules);
        serve(server, IBackupService.class, backups);
        serve(server, IRestoreService.class, new StandInRestoreService(inventory, jobs, schedules, backups));
        serve(server, IActionItemService.class, new StandInActionItemService(inventory, jobs));
        StandInChangeMgmtService compliance = new StandInChangeMgmtService(inventory, jobs, schedules);
        serve(server, IChangeMgmtService.class, compliance);
        serve(server, ISvcDiscService.class, new StandInSvcDiscService(inventory, jobs, schedules));
        StandInSCService scServices = new StandInSCService(inventory, jobs, write);
        serve(server, ISCService.class, scServices);
        write.setServices(scServices);
        serve(server, ISCServiceReview.class, new StandInSCServiceReview(scServices, jobs, users));
        StandInNetRestore configFiles = new StandInNetRestore(inventory, jobs);
        serve(server, INetRestore.class, configFiles);
        serve(server, ILabelService.class, new StandInLabelService(inventory));
        StandInReportBridgeService reports = new StandInReportBridgeService(inventory, jobs, audit);
        serve(server, IReportBridgeService.class, reports);
        StandInTaskExecutionService taskExecution = new StandInTaskExecutionService(inventory, jobs, reports, scServices, taskData);
        taskExecution.setInventoryActions(new StandInInventoryActions(inventory, jobs));
        taskExecution.setAdaptiveCLI(acli);
        StandInNfvActions execution = new StandInNfvActions(inventory, jobs, taskExecution);
        taskData.runWith(execution);
        eventRules.runWith(execution);
        serve(server, ITaskExecutionService.class, execution);
        StandInMonitors monitors = new StandInMonitors(inventory);
        serve(server, IMonitorEditService.class, new StandInMonitorEditService(monitors, compliance));
        serve(server, IMonitorService.class, new StandInMonitorService(monitors, jobs));
        serve(server, IRetentionService.class, new StandInRetentionService(monitors));
        serve(server, IDashboardService.class, new StandInDashboardService(monitors));
        StandInPerformance performance = new StandInPerformance(monitors);
        serve(server, IPerformance.class, performance);
        serve(server, IKPIService.class, new StandInKPIService(monitors, performance));
        serve(server, ITrafficService.class, new StandInTrafficService(inventory));
        serve(server, ICircuitService.class, new StandInCircuitService(inventory));
        serve(server, IServerInfo.class, new StandInServerInfo(server.getAddress(), users));
        serve(server, ILogService.class, new StandInLogService());
        serve(server, IDirectAccessService.class, new StandInDirectAccessService(resources, authentications));
        serve(server, IShowDataService.class, new StandInShowDataService(inventory));
        serve(server, IPingService.class, new StandInPingService(inventory, resources));
        serve(server, IMibService.class, new StandInMibService(events, inventory, resources));
        serve(server, IVimSnapinDataService.class, new StandInVimSnapinDataService(inventory));
        serve(server, IStorageService.class, new StandInStorageService(inventory));
        serve(server, ILinkService.class, new StandInLinkService(inventory));
        serve(server, IPoolService.class, new StandInPoolService(inventory));
        serve(server, TestService.class, new StandInTestService());
        server.createContext(HEALTH_PATH, new HealthHandler());
        server.createContext(StandInEntityImportExport.EXPORT_PATH, new StandInEntityImportExport.ExportHandler());
        server.createContext(StandInNetRestore.RESOURCE_PATH, configFiles.new ResourceHandler());

        ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory()
        {
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r, "appserver-standin");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
        return new AppServerStandIn(server, executor);
    }

    public InetSocketAddress getAddress()
    {
        return server.getAddress();
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    private static void serve(HttpServer server, Class<?> api, Object service)
    {
        synchronized (SERVED)
        {
            if (!SERVED.contains(api.getName()))
                SERVED.add(api.getName());
        }
        String path = NetViewProxyFactory.SERVICE_PATH + api.getName();
        server.createContext(path, new HessianHandler(path, new HessianSkeleton(service, api)));
    }

    /**
     * A context matches every path it begins; only its own path is answered.
     */
    private static boolean isExactly(HttpExchange ex, String path) throws IOException
    {
        if (path.equals(ex.getRequestURI().getPath()))
            return true;
        reply(ex, 404, "text/plain", ("Not found: " + ex.getRequestURI().getPath()).getBytes("UTF-8"));
        return false;
    }

    private static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException
    {
        try
        {
            ex.getResponseHeaders().set("Content-Type", contentType);
            if ("HEAD".equals(ex.getRequestMethod()))
            {
                ex.sendResponseHeaders(code, -1);
            }
            else
            {
                ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
                ex.getResponseBody().write(body);
            }
        }
        finally
        {
            ex.close();
        }
    }

    /**
     * The server is healthy while it runs: every service is in place before it starts.
     */
    static final class HealthHandler implements HttpHandler
    {
        public void handle(HttpExchange ex) throws IOException
        {
            if (!isExactly(ex, HEALTH_PATH))
                return;
            if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))
                reply(ex, 200, "text/plain", "OK".getBytes("UTF-8"));
            else
                reply(ex, 405, "text/plain", "Use GET".getBytes("UTF-8"));
        }
    }

    static final class HessianHandler implements HttpHandler
    {
        private final String path;
        private final HessianSkeleton skeleton;
        private final SerializerFactory serializers = new SerializerFactory(AppServerStandIn.class.getClassLoader());

        HessianHandler(String path, HessianSkeleton skeleton)
        {
            this.path = path;
            this.skeleton = skeleton;
        }

        public void handle(HttpExchange ex) throws IOException
        {
            if (!isExactly(ex, path))
                return;
            if (!"POST".equals(ex.getRequestMethod()))
            {
                reply(ex, 405, "text/plain", "Hessian calls are POSTed".getBytes("UTF-8"));
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try
            {
                // Exceptions thrown by the service come back to the caller as Hessian faults.
                StandInCall.begin(ex.getRequestHeaders());
                skeleton.invoke(ex.getRequestBody(), out, serializers);
            }
            catch (Exception e)
            {
                reply(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                return;
            }
            finally
            {
                StandInCall.end();
            }
            reply(ex, 200, HESSIAN_CONTENT_TYPE, out.toByteArray());
        }
    }
}
