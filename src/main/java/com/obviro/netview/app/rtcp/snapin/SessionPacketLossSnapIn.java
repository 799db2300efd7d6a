/*
 * Configures the summary snap-in for packet loss. The constructor passes the snap id, the "%"
 * unit, the session's max, min and average packet-loss attributes, the domain's loss warning and
 * error attributes, and 15 to the parent's init before any create call.
 */
package com.obviro.netview.app.rtcp.snapin;

import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import java.util.List;

import javax.faces.component.UIComponent;

public class SessionPacketLossSnapIn extends SessionSummarySnapIn {

    public static final String SNAP_ID = "SessionSummaryPktLossSnpId";

    public SessionPacketLossSnapIn() {
        init(SNAP_ID, "%",  "com.obviro.rtcp.session.RTCPSession_MaxPacketLoss", "com.obviro.rtcp.session.RTCPSession_MinPacketLoss", "com.obviro.rtcp.session.RTCPSession_AvgPacketLoss", "com.obviro.rtcp.domain.RTCPDomain_LossWarning", "com.obviro.rtcp.domain.RTCPDomain_LossError", 15);
    }

    /**
     * Adds no behavior of its own, so the parent builds the component from the values set in the
     * constructor.
     */
    @Override
    public UIComponent create( String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler ) {
        return super.create( accessor, entityType, handler );
    }
}
