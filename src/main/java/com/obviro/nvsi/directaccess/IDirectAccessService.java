package com.obviro.nvsi.directaccess;

import com.obviro.nvsi.directaccess.model.DirectAccessParams;
import com.obviro.redcell.interfaces.equipment.auth.dto.ASCIIAuthenticationDTO;

/**
 * Terminal sessions to devices, relayed through the server.
 */
public interface IDirectAccessService
{
    /**
     * How a device's driver ends the lines it sends.
     */
    enum lineEndType
    {
        /**
         * LF_CR is a line feed then a carriage return, and CR_LF the reverse; reordering changes
         * ordinal values.
         */
        LF, CR, LF_CR, CR_LF
    }

    /**
     * Looks the line ending up by owner, the same owner the session calls take.
     */
    lineEndType getDriverLineEndType(String owner);

    /**
     * Opens a session to a device with the authentication set up for it; when there is none or
     * several, the result lists the authentications instead.
     */
    DirectAccessParams initializeSession(String entityId, String ipAddress, String owner);

    /**
     * Opens a session to a device with the chosen authentication.
     */
    DirectAccessParams registerSession(String entityId, String ipAddress, String authenticationOid, String owner);

    /**
     * Opens a session to an address with the given protocol, port, timeout and credentials.
     */
    DirectAccessParams initializeSessionWithAuth(int protocol, ASCIIAuthenticationDTO auth, String ipAddress, int port,
        int timeout);
}
