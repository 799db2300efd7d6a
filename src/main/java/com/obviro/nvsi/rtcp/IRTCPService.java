package com.obviro.nvsi.rtcp;

import com.obviro.nvsi.performance.KPIPoint;

import java.util.List;

/**
 * RTCP session data.
 */
public interface IRTCPService
{
    /**
     * The recorded points of one metric of a session (for example "Jitter", "Latency" or
     * "PacketLoss"), oldest first.
     */
    List<KPIPoint> getDetailData(String sessionId, String metric);
}
