package com.obviro.netview.service;

import com.obviro.netview.controllers.PortletIndex;
import com.obviro.nva.standalone.StandAlonePortal;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Opens a portlet URL of the stand-alone portal, {@code <portlet.path><resolved portlet id>?<parameters>}
 * (see {@code StandAlonePortal.getPortletURL}): sends the browser to the portlet's page,
 * {@code portlet.iface?id=<view key>&portlet=<resolved portlet id>&<parameters>} (the portlet
 * named, its view has the preferences it was placed with). A portlet without a page is not found.
 */
public class PortletPathServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /** The page that shows a portlet's view; its "id" parameter is the view key. */
    public static final String PORTLET_PAGE = "/portlet.iface";

    private Properties viewKeys;

    @Override
    public void init() throws ServletException {
        // The keys are read once, when the servlet starts; a changed file takes effect only after
        // a restart.
        viewKeys = PortletIndex.load(getServletContext().getResourceAsStream(PortletIndex.VIEW_KEYS));
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getPathInfo();
        // Only the first path segment counts: "/1_WAR_netview/x" gives "1_WAR_netview".
        String resolvedId = path == null ? null : path.substring(1).split("/")[0];
        String viewKey = PortletIndex.viewKey(viewKeys, resolvedId);
        if (viewKey == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        StringBuilder url = new StringBuilder(request.getContextPath()).append(PORTLET_PAGE).append("?id=")
                .append(URLEncoder.encode(viewKey, "UTF-8")).append('&').append(StandAlonePortal.PORTLET_PARAM)
                .append('=').append(URLEncoder.encode(resolvedId, "UTF-8"));
        if (request.getQueryString() != null) {
            // The query string is passed on unchanged, because the browser has already encoded it.
            url.append('&').append(request.getQueryString());
        }
        response.sendRedirect(url.toString());
    }
}
