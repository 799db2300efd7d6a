package com.obviro.netview.service;

import com.obviro.netview.registry.StandAloneLoader;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.ApplicationServer;
import com.obviro.nva.auth.DomainException;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nvcore.app.ActionRunnerType;
import com.obviro.nvcore.listener.ContextListener;
import com.obviro.standin.appserver.AppServerStandIn;
import com.sun.faces.application.ViewHandlerImpl;

import java.net.InetAddress;
import java.util.List;

import javax.servlet.ServletContext;

import org.junit.rules.ExternalResource;

/**
 * The application server stand-in started on this machine (once, and kept for the later tests),
 * with the program's registries loaded, the stand-alone domain and the admin's credentials
 * pointed at the stand-in and a request of the signed-in admin in progress, so the web tier's
 * classes reach it through ServiceFactory.
 */
public class StandInServer extends ExternalResource {

    /**
     * One stand-in for the test run: the program keeps the service proxies it made (ServicePool)
     * for their domain, so a later stand-in at another address would not be reached.
     */
    private static AppServerStandIn server;
    private IAuthProvider provider;
    private ServerDomain domain;
    private List<IAuthentication> credentials;
    private ComponentTest.TestContext request;

    @Override
    protected void before() throws Throwable {
        // The portal adapter is bound before AdapterFactory is asked for the provider and the
        // portal below.
        AdapterFactory.bind();
        request = new ComponentTest.TestContext();
        request.getApplication().setViewHandler(new ViewHandlerImpl());
        // Started with the test request's servlet context; after() stops it again.
        ContextListener.start((ServletContext) request.getExternalContext().getContext());
        provider = AdapterFactory.getAuthProvider();
        // The first system domain as stored, kept so after() can write it back.
        domain = provider.getSystemDomains().get(0);
        if (server == null) {
            new StandAloneLoader().run(ActionRunnerType.STARTUP); // the registries, loaded once as at start-up
            // Port 0 takes any free port; the one given is read back from the server's address.
            server = AppServerStandIn.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        String address = "127.0.0.1:" + server.getAddress().getPort();
        // The change goes on a copy, so domain keeps its own servers for after().
        ServerDomain here = domain.copy();
        here.getServers().clear();
        here.addServer(new ApplicationServer(address));
        long admin = AdapterFactory.getPortal().getUserByUserName("admin").getUserId();
        // Read before the update, so after() can write the admin's credentials back.
        credentials = provider.getAuthenticationForUser(admin);
        provider.updateDomain(here);
        for (IAuthentication auth : provider.getAuthenticationForUser(admin)) {
            auth.setDefaultServer(address);
            provider.update(auth);
        }
        ServerMonitor.stop(); // the start-up above monitors the address of the settings file
        ServerMonitor.startMonitoring(address);
        // Waits at most 100 × 50 ms = 5 s for the monitor, then goes on either way.
        for (int i = 0; i < 100 && !ServerMonitor.isRunning(); i++) {
            Thread.sleep(50);
        }
        AdapterFactory.getStandAlonePortal().signIn(request.getExternalContext().getSessionMap(),
            admin, "127.0.0.1");
    }

    @Override
    protected void after() {
        ServerMonitor.stop();
        try {
            provider.updateDomain(domain);
            for (IAuthentication auth : credentials)
                provider.update(auth);
        } catch (DomainException e) {
            throw new IllegalStateException(e);
        } finally {
            // In finally, so the request and the listener are released even when restoring fails.
            request.release();
            ContextListener.stop();
        }
    }

    public <T> T service(Class<T> api) {
        return ServiceFactory.get(api);
    }
}
