// Stand-in for the application server's RTCP service (IRTCPService): the recorded points of the RTCP sessions it holds.
package com.obviro.standin.appserver;

import com.obviro.nvsi.performance.KPIPoint;
import com.obviro.nvsi.rtcp.IRTCPService;

import java.util.ArrayList;
import java.util.List;

/**
 * RTCP sessions (RTCPSession entities of {@link StandInInventory}) are reported by the devices
 * that carry them; the stand-in reaches no devices, so it has recorded no points for a session.
 */
public class StandInRTCPService implements IRTCPService
{
    static final String SESSION_TYPE = "RTCPSession";

    private final StandInInventory store;

    StandInRTCPService(StandInInventory store)
    {
        this.store = store;
    }

    /**
     * @throws IllegalArgumentException when the stand-in holds no session of the id
     */
    public List<KPIPoint> getDetailData(String sessionId, String metric)
    {
        if (store.get(SESSION_TYPE, sessionId) == null)
            throw new IllegalArgumentException("There is no RTCP session " + sessionId);
        return new ArrayList<KPIPoint>();
    }
}
