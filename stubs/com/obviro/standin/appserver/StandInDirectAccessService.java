// Stand-in for the application server's direct access service (IDirectAccessService): terminal sessions, which it opens to no device itself.
package com.obviro.standin.appserver;

import com.obviro.nvsi.directaccess.IDirectAccessService;
import com.obviro.nvsi.directaccess.model.DirectAccessParams;
import com.obviro.redcell.interfaces.equipment.auth.dto.ASCIIAuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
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

/**
 * The real server connects to the device and opens a listener of its own that the web tier's relay joins
 * to the browser's terminal. The stand-in reaches no device: a session opened to an address names that
 * address as its listener, so whatever listens there gets the relayed session (first the token, then the
 * terminal's bytes). It holds no device authentications, so sessions by device report them as not set up,
 * and a terminal that joins such a session is told so.
 */
public class StandInDirectAccessService implements IDirectAccessService
{
    /**
     * LF, the terminal's own default: the stand-in's one driver, the generic SNMP driver of
     * {@link StandInClassIdentifierService}, sets no line end of its own.
     */
    public lineEndType getDriverLineEndType(String owner)
    {
        return lineEndType.LF;
    }

    /**
     * No session: the stand-in holds no authentication for the device, so the result lists none. Its
     * listener, on this machine, tells a terminal that joins it (within a minute) that no session to the
     * device can be made, and closes.
     */
    public DirectAccessParams initializeSession(String entityId, String ipAddress, String owner)
    {
        DirectAccessParams result = new DirectAccessParams();
        result.setModel(Collections.<AuthenticationDTO>emptyList());
        String message = "Direct access authentication not setup for " + ipAddress;
        result.setResponse(NVSError.create(NVSErrorType.AUTHENTICATION, message));
        try
        {
            final SSLServerSocket listener = (SSLServerSocket) SSLServerSocketFactory.getDefault().createServerSocket(0, 1,
                InetAddress.getLoopbackAddress());
            listener.setEnabledCipherSuites(new String[] { "SSL_DH_anon_WITH_RC4_128_MD5" });
            listener.setSoTimeout(60000);
            final byte[] answer = ("No session to " + ipAddress + " can be made: " + message
                + ", and this server reaches no device.\r\n").getBytes(StandardCharsets.UTF_8);
            Thread answering = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Socket terminal = listener.accept();
                        new BufferedReader(new InputStreamReader(terminal.getInputStream(), StandardCharsets.UTF_8)).readLine();
                        terminal.getOutputStream().write(answer);
                        terminal.getOutputStream().flush();
                        terminal.close();
                    }
                    catch (IOException e)
                    {
                        // no terminal joined in time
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
     * Fails: the stand-in holds no authentication of that oid.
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
