package com.obviro.netview.controllers;

import com.obviro.netview.app.Portlets;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.faces.context.FacesContext;

/**
 * Backs the list of portlets (index.jspx): each portlet of {@link Portlets} with the view key its
 * page opens, as the web application's {@link #VIEW_KEYS} file names it (portlet id = view key).
 */
@Controller(name = "portletIndex", scope = Scope.APPLICATION, startup = false)
public class PortletIndex implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Log LOG = LogFactory.getLog(PortletIndex.class);

    /** The view key of each portlet id, in the web application. */
    public static final String VIEW_KEYS = "/WEB-INF/portlets.properties";

    /** A portlet of the catalogue and the view key of its page (null when it has none). */
    public static class Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Portlets portlet;
        private final String viewKey;

        Entry(Portlets portlet, String viewKey) {
            this.portlet = portlet;
            this.viewKey = viewKey;
        }

        public String getId() {
            return portlet.getPortletId();
        }

        public String getResolvedId() {
            return portlet.getResolvedId();
        }

        public String getTitle() {
            return portlet.getTitle();
        }

        public String getViewKey() {
            return viewKey;
        }
    }

    private List<Entry> portlets;

    /**
     * Builds the list once, on first call; it is unmodifiable because the application-scoped
     * controller shares it across all users.
     */
    public synchronized List<Entry> getPortlets() {
        if (portlets == null) {
            // A missing or unreadable file gives no keys, and every entry then has a null view
            // key.
            Properties keys = load(FacesContext.getCurrentInstance().getExternalContext().getResourceAsStream(VIEW_KEYS));
            List<Entry> list = new ArrayList<Entry>();
            for (Portlets p : Portlets.values()) {
                // One entry per catalogue portlet, in the enum's order, including portlets without
                // a page.
                list.add(new Entry(p, viewKey(keys, p.getResolvedId())));
            }
            portlets = Collections.unmodifiableList(list);
        }
        return portlets;
    }

    /**
     * @param resolvedId a portlet id as the portal resolves it, e.g. "1_WAR_netview", or the bare id
     * @return the view key of the portlet, or null when the portlet has no page
     */
    public static String viewKey(Properties keys, String resolvedId) {
        // A null id, for example from a request without a path, has no page.
        if (resolvedId == null) {
            return null;
        }
        String key = keys.getProperty(resolvedId);
        // Falls back to the part before the first underscore, so "1_WAR_netview" tries
        // "1_WAR_netview" and then "1". An id that starts with an underscore is looked up whole.
        if (key == null) {
            int cut = resolvedId.indexOf('_');
            key = keys.getProperty(cut > 0 ? resolvedId.substring(0, cut) : resolvedId);
        }
        // A blank value means no page, the same as a missing key; surrounding spaces are dropped.
        return key == null || key.trim().length() == 0 ? null : key.trim();
    }

    /**
     * Reads and closes the view key file; a missing or unreadable file gives no keys.
     */
    public static Properties load(InputStream in) {
        Properties keys = new Properties();
        if (in == null) {
            LOG.error(VIEW_KEYS + " is missing");
            return keys;
        }
        // A read error is logged and the keys read so far are kept.
        try {
            keys.load(in);
        } catch (IOException e) {
            LOG.error("Cannot read " + VIEW_KEYS, e);
        } finally {
            // The stream is closed even when reading fails; a failure to close is ignored.
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to read
            }
        }
        return keys;
    }
}
