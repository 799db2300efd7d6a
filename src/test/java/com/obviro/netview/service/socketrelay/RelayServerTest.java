package com.obviro.netview.service.socketrelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.obviro.netview.service.NVServletContextListener;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.Security;
import java.util.Properties;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application starts the relay; a terminal client that sends the token of a registered session
 * is joined, over anonymous SSL, to the session's listener (here a socket of the test), which first gets
 * the token; bytes then pass both ways. The relay stops with the web application.
 */
public class RelayServerTest {

    private static final String TLS_DISABLED = "jdk.tls.disabledAlgorithms";
    /**
     * An anonymous suite, so neither end needs a certificate or a trust store.
     */
    private static final String[] ANON = { "SSL_DH_anon_WITH_RC4_128_MD5" };
    private static String disabled;

    /** The security settings the web application runs with (.mvn/java.security), which allow the relay's suites. */
    @BeforeClass
    public static void allowAnonymousSuites() throws Exception {
        Properties settings = new Properties();
        // A relative path, resolved against the working directory, so the test must run from the
        // directory that holds .mvn.
        FileInputStream in = new FileInputStream(".mvn/java.security");
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        // The JVM's own value, which restore() puts back.
        disabled = Security.getProperty(TLS_DISABLED);
        Security.setProperty(TLS_DISABLED, settings.getProperty(TLS_DISABLED));
    }

    @AfterClass
    public static void restore() {
        Security.setProperty(TLS_DISABLED, disabled);
    }

    @Test(timeout = 30000)
    public void relaysASessionAndStopsWithTheWebApp() throws Exception {
        // Stands for the session's listener, on any free port.
        SSLServerSocket device = (SSLServerSocket) SSLServerSocketFactory.getDefault().createServerSocket(0);
        device.setEnabledCipherSuites(ANON);
        RelayInfo info = new RelayInfo();
        info.setHost("127.0.0.1");
        info.setPort(device.getLocalPort());
        info.setKey("token-7");
        Registry.register(RegistryType.ADHOC, "token-7", info);

        // Cleared so that the loop below sees only a port set by this start.
        System.clearProperty("relay.server.port");
        NVServletContextListener webApp = new NVServletContextListener();
        webApp.contextInitialized(null);
        int port = 0;
        // Waits up to 100 × 50 ms = 5 s; if the port never appears, it stays 0 and the connect
        // fails.
        for (int i = 0; i < 100 && port == 0; i++) {
            String p = System.getProperty("relay.server.port");
            if (p != null) port = Integer.parseInt(p); else Thread.sleep(50);
        }

        SSLSocket client = (SSLSocket) SSLSocketFactory.getDefault().createSocket("127.0.0.1", port);
        client.setEnabledCipherSuites(ANON);
        client.setSoTimeout(10000);
        client.getOutputStream().write("token-7\n".getBytes("UTF-8"));
        client.getOutputStream().flush();

        Socket session = device.accept();
        session.setSoTimeout(10000);
        BufferedReader fromRelay = new BufferedReader(new InputStreamReader(session.getInputStream(), "UTF-8"));
        // The token line and then an empty line come before any relayed bytes.
        assertEquals("token-7", fromRelay.readLine());
        assertEquals("", fromRelay.readLine());

        OutputStream toRelay = session.getOutputStream();
        toRelay.write("Router>".getBytes("UTF-8"));
        toRelay.flush();
        byte[] prompt = new byte[7];
        // A read may return fewer bytes than asked for, so this reads until all 7 are in.
        for (int n = 0; n < prompt.length;) n += client.getInputStream().read(prompt, n, prompt.length - n);
        assertEquals("Router>", new String(prompt, "UTF-8"));
        client.getOutputStream().write("show version\n".getBytes("UTF-8"));
        client.getOutputStream().flush();
        assertEquals("show version", fromRelay.readLine());

        // Stopped while the sockets are still open; the relay's listener must close with the web
        // application.
        webApp.contextDestroyed(null);
        client.close();
        session.close();
        device.close();
        // Leaves the relay time to close its listening socket.
        Thread.sleep(200);
        try {
            new Socket().connect(new InetSocketAddress("127.0.0.1", port), 2000);
            fail("the relay still listens on " + port);
        } catch (ConnectException expected) {
            assertNotNull(expected);
        }
    }
}
