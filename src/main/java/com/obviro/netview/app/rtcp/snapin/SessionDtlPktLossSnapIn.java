/*
 * Packet-loss detail chart: plots "PacketLoss" detail data in % against the domain's loss warning
 * and error thresholds.
 */
package com.obviro.netview.app.rtcp.snapin;

public class SessionDtlPktLossSnapIn extends SessionDetailSnapIn {

    public static final String SNAP_ID = "SesDtlPktLossSnap";

    public SessionDtlPktLossSnapIn() {
        init(SNAP_ID, "PacketLoss", "%",  "com.obviro.rtcp.domain.RTCPDomain_LossWarning", "com.obviro.rtcp.domain.RTCPDomain_LossError");
    }

}
