/*
 * Jitter detail chart: plots the session's "Jitter" detail data in ms against the domain's jitter
 * warning and error thresholds, and sets a temporary portlet title when constructed.
 */
package com.obviro.netview.app.rtcp.snapin;

import com.obviro.web.component.util.ContextUtil;

public class SessionDtlJitterSnapIn extends SessionDetailSnapIn {
    public static final String SNAP_ID = "SesDtlJitterSnap";

    public SessionDtlJitterSnapIn() {
        ContextUtil.setTemporaryPortletTitle("RTCP Details");
        init(SNAP_ID, "Jitter", "ms", "com.obviro.rtcp.domain.RTCPDomain_JitterWarning", "com.obviro.rtcp.domain.RTCPDomain_JitterError"  );
    }
}
