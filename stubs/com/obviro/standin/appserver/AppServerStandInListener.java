// Starts the stand-in for the application server with the web application, when the settings place that server on this machine.
package com.obviro.standin.appserver;

import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.PortalProps;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts {@link AppServerStandIn} at {@code oware.appserver.ip}:{@code oware.appserver.port} of the
 * adapter's settings file, only when that address is one of this machine's; a server elsewhere is
 * left to answer for itself. Registered in web.xml ahead of the framework's listeners, so the
 * server is up when their start-up polls it.
 */
public class AppServerStandInListener implements ServletContextListener
{
    public static final String IP_SETTING = "oware.appserver.ip";
    public static final String PORT_SETTING = "oware.appserver.port";
    /** The port StandAloneLoader takes when the settings name none. */
    private static final int DEFAULT_PORT = 8089;

    private static final Log LOG = LogFactory.getLog(AppServerStandInListener.class);

    private AppServerStandIn server;

    public void contextInitialized(ServletContextEvent event)
    {
        PortalProps.IPortalProps settings = PortalProps.load(AdapterFactory.SETTINGS);
        String ip = settings.get(IP_SETTING);
        if (ip == null || ip.length() == 0)
        {
            LOG.info("Application server stand-in not started: no " + IP_SETTING + " in the settings");
            return;
        }
        int port = settings.getAsInt(PORT_SETTING, DEFAULT_PORT);
        try
        {
            InetAddress address = InetAddress.getByName(ip);
            if (!isThisMachine(address))
            {
                LOG.info("Application server stand-in not started: " + ip + " is not this machine");
                return;
            }
            server = AppServerStandIn.start(address, port);
            LOG.info("Application server stand-in listening at " + ip + ":" + port);
        }
        catch (IOException e)
        {
            LOG.error("Application server stand-in not started at " + ip + ":" + port, e);
        }
    }

    public void contextDestroyed(ServletContextEvent event)
    {
        if (server != null)
        {
            server.stop();
            server = null;
        }
    }

    static boolean isThisMachine(InetAddress address) throws IOException
    {
        return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
    }
}
