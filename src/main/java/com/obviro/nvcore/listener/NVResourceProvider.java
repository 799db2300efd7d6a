package com.obviro.nvcore.listener;

import com.obviro.common.collections.ExpiringMap;
import com.obviro.nvcore.DynamicResource;
import com.obviro.nvcore.app.ResourceType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.faces.context.FacesContext;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves text and downloads made in memory. A view registers a text (or a provider of a download)
 * under its session key and a name and gets a URL with a random token; this servlet answers that
 * URL. Entries neither registered nor asked for within an hour are dropped.
 */
@WebServlet(name = "NVResourceProvider", urlPatterns = NVResourceProvider.PATH + "/*")
public class NVResourceProvider extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Log LOG = LogFactory.getLog(NVResourceProvider.class);

    /** Path of the resources in the web application. */
    public static final String PATH = "/nvresource";

    private static final class Resource {
        final String token = UUID.randomUUID().toString();
        final String key;
        ResourceType type;
        String data;
        IResourceProvider provider;
        boolean changed;
        int version;

        Resource(String key) {
            this.key = key;
        }
    }

    private static final Map<String, Resource> byName = ExpiringMap.<String, Resource>builder()
            .expiration(1, TimeUnit.HOURS).expirationPolicy(ExpiringMap.ExpirationPolicy.ACCESSED).build();
    private static final Map<String, Resource> byToken = ExpiringMap.<String, Resource>builder()
            .expiration(1, TimeUnit.HOURS).expirationPolicy(ExpiringMap.ExpirationPolicy.ACCESSED).build();

    private static String contextPath = "";

    public static String register(String session, String key, ResourceType type, String data) {
        return register(session, key, type, data, false);
    }

    /**
     * Keeps the text under the session and key.
     *
     * @param isNew gives a URL the browser has not loaded yet
     * @return the URL of the text
     */
    public static String register(String session, String key, ResourceType type, String data, boolean isNew) {
        Resource r = resource(session, key);
        synchronized (r) {
            r.changed = r.data == null ? data != null : !r.data.equals(data);
            r.type = type;
            r.data = data;
            r.provider = null;
            if (isNew) {
                r.version++;
            }
            return url(r);
        }
    }

    /**
     * @return true when the last {@link #register} of the session and key changed the text
     */
    public static boolean hasChanged(String session, String key) {
        Resource r = byName.get(name(session, key));
        return r != null && r.changed;
    }

    /**
     * Keeps the provider under the session and key; it makes the download when the URL is opened.
     *
     * @return the URL of the download
     */
    public static String registerDynamic(String session, String key, IResourceProvider provider) {
        Resource r = resource(session, key);
        synchronized (r) {
            r.provider = provider;
            r.type = null;
            r.data = null;
            return url(r);
        }
    }

    private static String name(String session, String key) {
        return session + "/" + key;
    }

    private static Resource resource(String session, String key) {
        synchronized (byName) {
            Resource r = byName.get(name(session, key));
            if (r == null) {
                r = new Resource(key);
                byName.put(name(session, key), r);
            }
            // put on each registration, so the URL handed out lives as long as the name
            byToken.put(r.token, r);
            return r;
        }
    }

    private static String url(Resource r) {
        FacesContext fc = FacesContext.getCurrentInstance();
        String base = fc != null ? fc.getExternalContext().getRequestContextPath() : contextPath;
        return base + PATH + "/" + r.token + (r.version > 0 ? "?v=" + r.version : "");
    }

    @Override
    public void init() throws ServletException {
        contextPath = getServletContext().getContextPath();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        String token = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
        Resource r = byToken.get(token);
        if (r == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.setHeader("Cache-Control", "no-cache, no-store");
        response.setHeader("Pragma", "no-cache");
        IResourceProvider provider;
        String text;
        ResourceType type;
        synchronized (r) {
            provider = r.provider;
            text = r.data == null ? "" : r.data;
            type = r.type;
        }
        if (provider != null) {
            DynamicResource resource;
            try {
                resource = provider.onResourceRequest(r.key);
            } catch (Exception e) {
                LOG.error("Resource " + r.key + " failed", e);
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }
            if (resource == null || resource.getData() == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Disposition",
                    "attachment; filename=\"" + String.valueOf(resource.getName()).replace("\"", "") + "\"");
            response.setContentLength(resource.getData().length);
            response.getOutputStream().write(resource.getData());
            return;
        }
        if (type == ResourceType.TEXT_DYNAMIC_PRE) {
            text = "<html><body><pre>" + StringEscapeUtils.escapeHtml(text) + "</pre></body></html>";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        response.setContentType(type.getContentType() + ";charset=UTF-8");
        response.setContentLength(bytes.length);
        response.getOutputStream().write(bytes);
    }
}
