// Stand-in for the application server's direct access service (IDirectAccessService): terminal sessions, which it opens to no device itself.
package com.obviro.standin.appserver;

import com.obviro.nvsi.directaccess.IDirectAccessService;
import com.obviro.nvsi.directaccess.model.DirectAccessParams;
import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.redcell.interfaces.equipment.auth.CommunicationType;
import com.obviro.redcell.interfaces.equipment.auth.dto.ASCIIAuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import org.apache.commons.lang.math.NumberUtils;

/**
 * The real server connects to the device and opens a listener of its own that the web tier's relay joins
 * to the browser's terminal. The stand-in reaches no device: a session opened to an address names that
 * address as its listener, so whatever listens there gets the relayed session (first the token, then the
 * terminal's bytes). A session by device takes the device's Telnet or SSH management interface and its
 * ASCII authentications from {@link StandInResourceService}; a terminal that joins it is told why no
 * session to the device can be made, and so is each command typed there.
 */
public class StandInDirectAccessService implements IDirectAccessService
{
    private static final String MGMT = StandInResourceService.MGMT_TYPE;

    private final StandInResourceService resources;
    private final StandInAuthenticationService authentications;

    StandInDirectAccessService(StandInResourceService resources, StandInAuthenticationService authentications)
    {
        this.resources = resources;
        this.authentications = authentications;
    }

    /**
     * LF, the terminal's own default: the stand-in's one driver, the generic SNMP driver of
     * {@link StandInClassIdentifierService}, sets no line end of its own.
     */
    public lineEndType getDriverLineEndType(String owner)
    {
        return lineEndType.LF;
    }

    /**
     * A session by the device's preferred enabled Telnet or SSH management interface with its ASCII
     * authentications (the result lists them; without any it names them as not set up). Its listener, on
     * this machine, tells a terminal that joins it (within a minute) that no session to the device can be
     * made and why, answers each command typed there the same way, and closes when the terminal leaves.
     */
    public DirectAccessParams initializeSession(String entityId, String ipAddress, String owner)
    {
        DirectAccessParams result = new DirectAccessParams();
        List<AuthenticationDTO> auths = new ArrayList<AuthenticationDTO>();
        for (BeanEntity a : resources.getResourceAuths(entityId).getModel())
        {
            AuthenticationDTO auth = authentications.getAuthentication(a.getEntityID());
            if (auth != null && auth.getCommType() == CommunicationType.ASCII)
                auths.add(auth);
        }
        result.setModel(auths);
        BeanEntity cli = null;
        for (BeanEntity mi : resources.getResourceMgmtInterfaces(entityId).getModel())
        {
            ProtocolType p = ProtocolType.resolve(mi.getValue(MGMT + "_ProtocolType"));
            if (ProtocolType.hasCLI(Collections.singleton(p)) && !Boolean.parseBoolean(mi.getValue(MGMT + "_Disabled"))
                && (cli == null || p.getOrder() < ProtocolType.resolve(cli.getValue(MGMT + "_ProtocolType")).getOrder()))
                cli = mi;
        }
        String reason;
        if (auths.isEmpty())
        {
            reason = "Direct access authentication not setup for " + ipAddress;
            result.setResponse(NVSError.create(NVSErrorType.AUTHENTICATION, reason));
        }
        else if (cli == null)
            reason = "it has no enabled Telnet or SSH management interface";
        else
        {
            int port = NumberUtils.toInt(cli.getValue(MGMT + "_Port"));
            reason = port < 1 || port > 65535
                ? cli.getValue(MGMT + "_ProtocolType") + " port " + cli.getValue(MGMT + "_Port") + " is no TCP port"
                : cli.getValue(MGMT + "_ProtocolType") + " to " + cli.getValue(MGMT + "_IPAddress") + ":" + port + " as "
                    + auths.get(0).getId() + " is not opened";
        }
        try
        {
            final SSLServerSocket listener = (SSLServerSocket) SSLServerSocketFactory.getDefault().createServerSocket(0, 1,
                InetAddress.getLoopbackAddress());
            listener.setEnabledCipherSuites(new String[] { "SSL_DH_anon_WITH_RC4_128_MD5" });
            listener.setSoTimeout(60000);
            final String answer = " can be made: " + reason + ", and this server reaches no device.\r\n";
            Thread answering = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Socket terminal = listener.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(terminal.getInputStream(), StandardCharsets.UTF_8));
                        in.readLine();
                        terminal.getOutputStream().write(("No session to " + ipAddress + answer).getBytes(StandardCharsets.UTF_8));
                        terminal.getOutputStream().flush();
                        for (String command; (command = in.readLine()) != null;)
                        {
                            if (command.trim().length() == 0)
                                continue;
                            terminal.getOutputStream().write(("'" + command.trim() + "' was not sent: no session to " + ipAddress
                                + answer).getBytes(StandardCharsets.UTF_8));
                            terminal.getOutputStream().flush();
                        }
                        terminal.close();
                    }
                    catch (IOException e)
                    {
                        // no terminal joined in time, or it left
                    }
                    finally
                    {
                        try
                        {
                            listener.close();
                        }
                        catch (IOException e)
                        {
                            // closed already
                        }
                    }
                }
            }, "direct-access-standin");
            answering.setDaemon(true);
            answering.start();
            result.setListenerHost(listener.getInetAddress().getHostAddress());
            result.setListenerPort(listener.getLocalPort());
            result.setToken(UUID.randomUUID().toString());
        }
        catch (IOException e)
        {
            // no listener: the terminal is left without an answer
        }
        return result;
    }

    /**
     * Fails: the stand-in opens sessions by device only ({@link #initializeSession}).
     */
    public DirectAccessParams registerSession(String entityId, String ipAddress, String authenticationOid, String owner)
    {
        DirectAccessParams result = new DirectAccessParams();
        result.setModel(Collections.<AuthenticationDTO>emptyList());
        result.setError(NVSError.create(NVSErrorType.AUTHENTICATION, "No authentication " + authenticationOid));
        return result;
    }

    /**
     * A session to the address and port with a new token; its listener is that address and port.
     */
    public DirectAccessParams initializeSessionWithAuth(int protocol, ASCIIAuthenticationDTO auth, String ipAddress,
        int port, int timeout)
    {
        DirectAccessParams result = new DirectAccessParams();
        if (ipAddress == null || ipAddress.trim().length() == 0 || port <= 0 || port > 65535)
        {
            result.setModel(Collections.<AuthenticationDTO>emptyList());
            result.setError(NVSError.create(NVSErrorType.VALIDATION, "No address to open a session to: "
                + ipAddress + ":" + port));
            return result;
        }
        List<AuthenticationDTO> auths = new ArrayList<AuthenticationDTO>();
        if (auth != null)
            auths.add(auth);
        result.setModel(auths);
        result.setListenerHost(ipAddress.trim());
        result.setListenerPort(port);
        result.setToken(UUID.randomUUID().toString());
        return result;
    }
}
