/*
 * Shows a file diff between the stored results of two AdaptiveCLI run-history entries. The entity
 * constructor reads each run's dev-history OID and result version, then formats three resource
 * URLs against the remote tunnel base: one per result file and one for the diff. getComponent
 * wraps a FileDiff built from those URLs in a panel sized by size(), or by defaults when size()
 * was not called. The instance registers itself under "diffPanel".
 */
package com.obviro.netview.app.adaptivecli.history.diff;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.service.tunnel.ServiceTunnelServlet;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.el.IController;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.diff.FileDiff;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;

import javax.faces.component.UIComponent;

public class DiffPanel implements ICustomComponent<UIComponent>, IController {

    static final String CONTROLLER = "diffPanel";
    private static final String acDHistFile = "AC_RunHistory";
    protected static final Log LOG = LogFactory.getLog(DiffPanel.class);
    private static final int MAX_WIDTH = 750;
    
    private String url1;
    private String url2;
    private String diffURL;
    private HtmlPanelGroup diffPanel;
    
    /**
     * -1 means "not set"; getComponent treats any value of zero or less as unset and falls back to
     * its defaults.
     */
    private int width = -1;
    private int height = -1;

    
    public DiffPanel() {
        ComponentRegistry.register(CONTROLLER, this);
    }
    
    public DiffPanel( BeanEntity beanEntityRun1, BeanEntity beanEntityRun2 ) {
        this();
        
        String orgOid1 = beanEntityRun1.getValue("AC_RunHistory_ACDevHistoryOID");
        // The version arrives as a string and is parsed, so a missing or non-numeric value throws
        // NumberFormatException before any URL is built.
        int version1 = Integer.valueOf( beanEntityRun1.getValue("AC_RunHistory_ResultVersion") );
        String filename = acDHistFile;
        String orgOid2 = beanEntityRun2.getValue("AC_RunHistory_ACDevHistoryOID");
        int version2 = Integer.valueOf( beanEntityRun2.getValue("AC_RunHistory_ResultVersion") );
        String filename2 = acDHistFile;

        setURLs(orgOid1, version1, filename, orgOid2, version2, filename2);
    }

    private void setURLs(String orgOid1, int version1, String filename, String orgOid2, int version2, String filename2) {
        // Example: OID X and version 3 give
        // "<remote>/NetViewFactory/Resource?type=config&name=<oidToURL(X)>&version=3&filename=AC_RunHistory".
        // The file name is always acDHistFile.
        url1 = getConfigURL(orgOid1, version1, acDHistFile);
        url2 = getConfigURL(orgOid2, version2, acDHistFile);
        // One URL carries both runs as name1/name2, version1/version2 and filename1/filename2, so
        // the diff is requested in a single resource call.
        diffURL = String.format("%s/NetViewFactory/Resource?type=config&name1=%s&name2=%s&version1=%d&version2=%d&filename1=%s&filename2=%s",
                ServiceTunnelServlet.remoteURL(true),
                EntityFunctions.oidToURL(orgOid1), EntityFunctions.oidToURL(orgOid2), 
                version1, version2,
                acDHistFile, acDHistFile);
    }
    
    private UIComponent getDiffPanel() {
        
        // The outer panel is built once and retained; later calls reuse it and only swap its
        // content.
        if( diffPanel == null || diffPanel.getChildren() == null ) {
            diffPanel = (HtmlPanelGroup) Component.panel().hoverHighlightStyle().
                            styleClass("clearfix").style().height(550).widthPercent(100).end()
                            .add(Component.panel()).retain().build();
        }
        // Clearing first means each call leaves exactly one FileDiff child, built from the current
        // URLs, instead of stacking old diffs.
        diffPanel.getChildren().clear();
        FileDiff diff = new FileDiff();
        diff.setFile1(url1);
        diff.setFile2(url2);
        diff.setDiffURL(diffURL);
        diffPanel.getChildren().add(diff);
        
        return diffPanel;
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    private String getConfigURL(String orgOid, int version, String filename ) {
        
        String url = String.format("%s/NetViewFactory/Resource?type=config&name=%s&version=%d&filename=%s", 
            ServiceTunnelServlet.remoteURL(true), EntityFunctions.oidToURL(orgOid), version, filename);

        return url;
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }
    
    @Override
    public UIComponent getComponent() {
        int h, w;
        
        // Example: after size(0, 400), h becomes 400 and w falls back to MAX_WIDTH, giving
        // 750×400. Without size(), the panel is 750×575.
        h = height > 0 ? height : 575;
        w = width > 0 ? width : MAX_WIDTH;
        
        return Component.panel().style().size(w,h).end() 
            .add(getDiffPanel())
        .build();
    }

    public void size(int w, int h) {
        width = w;
        height = h;
    }
}
