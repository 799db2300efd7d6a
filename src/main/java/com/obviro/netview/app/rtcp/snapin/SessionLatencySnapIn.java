/*
 * Configures the summary snap-in for latency. The constructor passes the snap id, the "ms" unit,
 * the session's max, min and average latency attributes, the domain's latency warning and error
 * attributes, and 500 to the parent's init before any create call.
 */
package com.obviro.netview.app.rtcp.snapin;

import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import java.util.List;

import javax.faces.component.UIComponent;

public class SessionLatencySnapIn extends SessionSummarySnapIn {

    public static final String SNAP_ID = "SessionSummaryLatencySnpId";

    public SessionLatencySnapIn() {
        init(SNAP_ID, "ms",  "com.obviro.rtcp.session.RTCPSession_MaxLatency", "com.obviro.rtcp.session.RTCPSession_MinLatency", "com.obviro.rtcp.session.RTCPSession_AvgLatency", "com.obviro.rtcp.domain.RTCPDomain_LatencyWarning", "com.obviro.rtcp.domain.RTCPDomain_LatencyError", 500);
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
