/*
 * Configures the summary snap-in for jitter. The constructor passes the snap id, the "ms" unit,
 * the session's max, min and average jitter attributes, the domain's jitter warning and error
 * attributes, and 150 to the parent's init before any create call.
 */
package com.obviro.netview.app.rtcp.snapin;

import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import java.util.List;

import javax.faces.component.UIComponent;

public class SessionJitterSnapIn extends SessionSummarySnapIn {

    public static final String SNAP_ID = "SessionSummaryJitterSnpId";

    public SessionJitterSnapIn() {
        init(SNAP_ID, "ms",  "com.obviro.rtcp.session.RTCPSession_MaxJitter", "com.obviro.rtcp.session.RTCPSession_MinJitter", "com.obviro.rtcp.session.RTCPSession_AvgJitter", "com.obviro.rtcp.domain.RTCPDomain_JitterWarning", "com.obviro.rtcp.domain.RTCPDomain_JitterError", 150);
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
