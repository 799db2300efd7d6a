/*
 * Latency detail chart: plots the session's "Latency" detail data in ms against the domain's
 * latency warning and error thresholds.
 */
package com.obviro.netview.app.rtcp.snapin;

public class SessionDtlLatencySnapIn extends SessionDetailSnapIn {

    public static final String SNAP_ID = "SesDtlLatencySnap";

    public SessionDtlLatencySnapIn() {
        init(SNAP_ID, "Latency", "ms",  "com.obviro.rtcp.domain.RTCPDomain_LatencyWarning", "com.obviro.rtcp.domain.RTCPDomain_LatencyError");
    }

}
