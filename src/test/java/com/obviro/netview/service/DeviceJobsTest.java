package com.obviro.netview.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.registry.StandAloneLoader;
import com.obviro.netview.service.socketrelay.RelayServerTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.ApplicationServer;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nvcore.app.ActionRunnerType;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.directaccess.IDirectAccessService;
import com.obviro.nvsi.directaccess.model.DirectAccessParams;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.inventory.job.IJobService;
import com.obviro.nvsi.inventory.job.model.JobMessage;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.nvsi.netrestore.IRestoreService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.standin.appserver.AppServerStandIn;
import com.obviro.transport.beans.BeanEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs that would command devices, asked for as the web tier asks (the admin's services from
 * ServiceFactory, over Hessian, of the stand-in started here): each runs as a job that reaches no
 * device and says so, on what the store holds.
 */
public class DeviceJobsTest {

    private static final String EQUIPMENT = "EquipmentManager";
    /**
     * Task definition OID passed to loadTask as the resync action.
     */
    private static final String RESYNC = "com.obviro.redcell.inventory.task.TaskDefinition::kgN97-x70G03-5i2.1745";

    private AppServerStandIn server;
    private IAuthProvider provider;
    private ServerDomain domain;
    private IAuthentication auth;
    private String address;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back on the next line.
        server = AppServerStandIn.start(InetAddress.getByName("127.0.0.1"), 0);
        address = "127.0.0.1:" + server.getAddress().getPort();
        provider = AdapterFactory.getAuthProvider();
        new StandAloneLoader().run(ActionRunnerType.STARTUP);
        domain = provider.getSystemDomains().get(0);
        ServerDomain here = domain.copy();
        here.getServers().clear();
        here.addServer(new ApplicationServer(address));
        provider.updateDomain(here);
        ServerMonitor.startMonitoring(address);
        // Waits at most 100 × 50 ms, about 5 seconds. It does not assert; a monitor that never
        // starts shows up in the tests.
        for (int i = 0; i < 100 && !ServerMonitor.isRunning(); i++) {
            Thread.sleep(50);
        }
        long admin = AdapterFactory.getPortal().getUserByUserName("admin").getUserId();
        // The first of the admin's credentials, which is the one the stand-alone loader sets up.
        auth = provider.getAuthenticationForUser(admin).get(0);
    }

    @After
    public void stop() throws Exception {
        ServerMonitor.stop();
        provider.updateDomain(domain);
        server.stop();
    }

    private <T> T service(Class<T> api) {
        return ServiceFactory.get(api, auth);
    }

    private String device(String name, String ip) {
        BeanObject device = service(IDSIWriteService.class).createEntity(EQUIPMENT);
        // The bean is given the write service so that save() goes through it.
        device.setWriteService(service(IDSIWriteService.class));
        device.getAttribute("RedCell.Config.EquipmentManager_Name").setValue(name);
        device.getAttribute("RedCell.Config.EquipmentManager_IPAddress").setValue(ip);
        device.save();
        assertNotNull(device.getEntityID());
        return device.getEntityID();
    }

    private String messages(String jobId) {
        StringBuilder text = new StringBuilder();
        // One line per job message, each ending in "\n", the last one included.
        for (Object m : service(IJobService.class).getJobFilterbyType(jobId, null).getJob().getChildren())
            text.append(((JobMessage) m).getMsgText()).append('\n');
        return text.toString();
    }

    /** DefaultTaskExecutionView: load the user's action for the targets, execute it, show the results when the job ends. */
    @Test
    public void aStoredActionRunsOnEachTargetWithAResult() {
        List<String> targets = Arrays.asList(device("R1", "10.0.0.1"), device("R2", "10.0.0.2"));
        ACLIDTO show = service(IAdaptiveCLIService.class).createAdaptiveCLI(null).getModel().get(0);
        show.setName("Show Version");
        String action = service(IAdaptiveCLIService.class).saveAdaptiveCLI(null, show).getEntityId();
        ITaskExecutionService tasks = service(ITaskExecutionService.class);

        // With true the action is only loaded. The resync test shows that false runs it at once.
        LoadedTaskParams loaded = tasks.loadTask(EQUIPMENT, action, targets, true);
        assertTrue(loaded.isSuccess());
        assertFalse(loaded.isExecuted());
        assertFalse(loaded.hasAttributes());
        assertTrue(loaded.isProvidesResults());

        LoadedTaskParams run = tasks.executeTasks(EQUIPMENT, action, targets);
        Map<String, ActionExecResult> results = tasks.getExecutionResults(run.getJobID());
        // The result map iterates in the order the targets were given: R1, then R2.
        assertEquals(targets, Arrays.asList(results.keySet().toArray()));
        assertEquals("Show Version was not run on R2: this server reaches no device", results.get(targets.get(1)).getResult());
        assertTrue(messages(run.getJobID()).contains("not run on R1"));
    }

    /** EqMgrActionImpl.resync: the view opened without input loads the built-in task, which has run. */
    @Test
    public void resyncOpenedWithoutInputRunsAtOnce() {
        String r1 = device("R1", "10.0.0.1");
        LoadedTaskParams resync = service(ITaskExecutionService.class).loadTask(EQUIPMENT, RESYNC, Arrays.asList(r1), false);
        assertTrue(resync.isExecuted());
        // Only the start of the message is fixed.
        assertTrue(messages(resync.getJobID()).startsWith("Resync of R1: the device was not read"));
        // Loaded with true, the same resync does not run.
        assertFalse(service(ITaskExecutionService.class).loadTask(EQUIPMENT, RESYNC, Arrays.asList(r1), true).isExecuted());
    }

    /** TerminalPortlet: the driver's line end, then the session's listener joined as its socket relay joins it. */
    @Test(timeout = 30000)
    public void theTerminalIsToldThatNoSessionCanBeMade() throws Exception {
        RelayServerTest.allowAnonymousSuites();
        try {
            IDirectAccessService access = service(IDirectAccessService.class);
            assertEquals(IDirectAccessService.lineEndType.LF, access.getDriverLineEndType("SNMP"));
            DirectAccessParams session = access.initializeSession(device("R1", "10.0.0.1"), "10.0.0.1", "SNMP");
            assertTrue(session.getModel().isEmpty());
            SSLSocket relay = (SSLSocket) SSLSocketFactory.getDefault().createSocket(session.getListenerHost(), session.getListenerPort());
            // An anonymous suite needs no certificate on the relay's side. It is the only suite
            // this client offers.
            relay.setEnabledCipherSuites(new String[] { "SSL_DH_anon_WITH_RC4_128_MD5" });
            // The relay gets the token as one UTF-8 line, and the answer is read back as one line.
            relay.getOutputStream().write((session.getToken() + "\n").getBytes(StandardCharsets.UTF_8));
            relay.getOutputStream().flush();
            String answer = new BufferedReader(new InputStreamReader(relay.getInputStream(), StandardCharsets.UTF_8)).readLine();
            relay.close();
            assertEquals("No session to 10.0.0.1 can be made: Direct access authentication not setup for 10.0.0.1,"
                    + " and this server reaches no device.", answer);
        } finally {
            // In finally, so the suite setting is restored even when an assertion fails.
            RelayServerTest.restore();
        }
    }

    /**
     * ImportConfigFilePopup, then ConfigFileWorkflow's view of a version (at the server, where the
     * tunnel passes it) and ConfigFileActionImpl's restore.
     */
    @Test
    public void anImportedConfigurationIsStoredViewedAndRestored() throws Exception {
        String r1 = device("R1", "10.0.0.1");
        // One temporary file, rewritten between imports, so R1 gets versions 1 and 2 from the same
        // path.
        File file = File.createTempFile("r1-", ".cfg");
        file.deleteOnExit();
        INetRestore configs = service(INetRestore.class);
        Files.write(file.toPath(), "hostname R1\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(configs.importConfigFile(r1, file.toURI().toString()).isSuccess());
        Files.write(file.toPath(), "hostname R1\ninterface eth0\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(configs.importConfigFile(r1, file.toURI().toString()).isSuccess());
        // Importing for an unknown device fails.
        assertFalse(configs.importConfigFile("EquipmentManager::404", file.toURI().toString()).isSuccess());

        List<BeanEntity> versions = configs.getConfigs(10, r1);
        assertEquals(2, versions.size());
        // Versions come newest first, so index 1 is version 1.
        BeanEntity first = versions.get(1);
        assertEquals("1", first.getValue("NR_Config_Version"));
        assertEquals(r1, first.getValue("NR_Config_ProjectName"));
        String url = String.format("http://%s/NetViewFactory/Resource?type=config&name=%s&version=%d&filename=%s",
                address, "/netrestore/" + EntityFunctions.oidToURL(r1) + "/", 1,
                first.getValue("NR_Config_FileName"));
        // Only version 1 had this one line. Version 2 adds "interface eth0".
        assertEquals("hostname R1\n", IOUtils.toString(new URL(url), StandardCharsets.UTF_8));

        String job = service(IRestoreService.class).restoreConfigFile(r1, first.getEntityID()).getToken();
        // The restore job holds exactly one message.
        assertEquals("No configuration was restored to R1: this server commands no device\n", messages(job));
    }

    /** ConfigFileActionImpl's compare: DiffPanel's comparison URL, as FileDiffRenderer asks the server for it. */
    @Test
    public void twoVersionsOfAConfigurationAreCompared() throws Exception {
        String r1 = device("R1", "10.0.0.1");
        File file = File.createTempFile("r1-", ".cfg");
        file.deleteOnExit();
        INetRestore configs = service(INetRestore.class);
        // Version 1 is: hostname R1, interface eth0, shutdown, end.
        Files.write(file.toPath(), "hostname R1\ninterface eth0\n shutdown\nend\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(configs.importConfigFile(r1, file.toURI().toString()).isSuccess());
        // Version 2 is: hostname R1, interface eth1, end, exit.
        Files.write(file.toPath(), "hostname R1\ninterface eth1\nend\nexit\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(configs.importConfigFile(r1, file.toURI().toString()).isSuccess());

        String name = "/netrestore/" + EntityFunctions.oidToURL(r1) + "/";
        String url = String.format("http://%s/NetViewFactory/Resource?type=diffconfig_JSON&name1=%s&name2=%s&version1=%d&version2=%d&"
                + "filename1=%s&filename2=%s", address, name, name, 1, 2, file.getName(), file.getName());
        assertEquals("{\"rows\":[{\"type\":\"same\",\"line1\":1,\"line2\":1},{\"type\":\"changed\",\"line1\":2,\"line2\":2},"
                + "{\"type\":\"removed\",\"line1\":3},{\"type\":\"same\",\"line1\":4,\"line2\":3},{\"type\":\"added\",\"line2\":4}]}",
                IOUtils.toString(new URL(url), StandardCharsets.UTF_8));
    }
}
