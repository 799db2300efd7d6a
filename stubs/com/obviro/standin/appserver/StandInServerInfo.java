// Stand-in for the application server's cluster information (IServerInfo): the stand-in itself, a cluster of one server, as its JVM reports it.
package com.obviro.standin.appserver;

import com.obviro.mbeans.model.ASClusterStatus;
import com.obviro.nvsi.core.IServerInfo;
import com.obviro.nvsi.inventory.usermgmt.RCUser;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in is one server: its partition and node are named by the address it listens on, and
 * its threads and memory are those its JVM reports at the time of the call. Its system properties
 * are those of its JVM; the flow collector's settings, when the JVM does not set them, are its defaults: it
 * keeps the conversations and the endpoints of the flows (the traffic views of those types are offered).
 * A user is authorized with the password the user service was given for it.
 */
public class StandInServerInfo implements IServerInfo
{
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<String, String>();
    static
    {
        DEFAULTS.put("ta.process.conversations", "true");
        DEFAULTS.put("ta.process.endpoints", "true");
    }

    private final String nodeName;
    private final StandInUserService users;

    StandInServerInfo(InetSocketAddress address, StandInUserService users)
    {
        this.nodeName = address.getAddress().getHostAddress() + ":" + address.getPort();
        this.users = users;
    }

    public ASClusterStatus getASClusterStatus()
    {
        Runtime runtime = Runtime.getRuntime();
        ASClusterStatus.Server server = new ASClusterStatus.Server();
        server.setNodeName(nodeName);
        server.setCurrent(true);
        server.setThreadCount(Thread.activeCount());
        server.setTotalMem(runtime.totalMemory());
        server.setFreeMem(runtime.freeMemory());
        ASClusterStatus status = new ASClusterStatus();
        status.setPartitionName(nodeName);
        status.setPrimaryServer(nodeName);
        status.getServers().add(server);
        return status;
    }

    /**
     * The properties of the names that are set, by name.
     */
    public Map<String, String> getSystemProperties(String[] names)
    {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String name : names != null ? names : new String[0])
        {
            String value = name != null ? System.getProperty(name, DEFAULTS.get(name)) : null;
            if (value != null)
                values.put(name, value);
        }
        return values;
    }

    /**
     * Null for a user of the user service with that password, else the reason it is refused.
     */
    public String isUserAuthorized(String user, String password)
    {
        RCUser known = users.getUser(user);
        if (known == null)
            return "No user " + user;
        return password != null && password.equals(known.getPassword()) ? null : "Wrong password for " + user;
    }
}
