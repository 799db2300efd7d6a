// Stand-in for the application server's direct access service (IDirectAccessService): terminal sessions, which it opens to no device itself.
package com.obviro.standin.appserver;

import com.obviro.nvsi.directaccess.IDirectAccessService;
import com.obviro.nvsi.directaccess.model.DirectAccessParams;
import com.obviro.redcell.interfaces.equipment.auth.dto.ASCIIAuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The real server connects to the device and opens a listener of its own that the web tier's relay joins
 * to the browser's terminal. The stand-in reaches no device: a session opened to an address names that
 * address as its listener, so whatever listens there gets the relayed session (first the token, then the
 * terminal's bytes). It holds no device authentications, so sessions by device report them as not set up.
 */
public class StandInDirectAccessService implements IDirectAccessService
{
    private static final String NOT_SERVED = "not served by the stand-in";

    /**
     * @throws UnsupportedOperationException always: the stand-in knows no device drivers
     */
    public lineEndType getDriverLineEndType(String owner)
    {
        throw new UnsupportedOperationException(NOT_SERVED);
    }

    /**
     * No session: the stand-in holds no authentication for the device, so the result lists none.
     */
    public DirectAccessParams initializeSession(String entityId, String ipAddress, String owner)
    {
        DirectAccessParams result = new DirectAccessParams();
        result.setModel(Collections.<AuthenticationDTO>emptyList());
        result.setResponse(NVSError.create(NVSErrorType.AUTHENTICATION,
                "Direct access authentication not setup for " + ipAddress));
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
