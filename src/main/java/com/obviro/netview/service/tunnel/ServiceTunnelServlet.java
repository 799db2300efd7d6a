/*
 * Forwards HTTP requests arriving under the tunnel path to a per-domain server. The path info
 * carries a numeric domain id and the remaining path, and the id is resolved to a server address
 * through DOMAIN_MAPPINGS. The method, headers and any POST body are sent on, and the status,
 * response headers and body are relayed back. The static helpers build tunnel URLs for a domain
 * and register that domain's address as they do so, so a domain id resolves in doPost only after
 * such a URL was built for it in the same JVM. isLocal decides whether the current request reached
 * this machine directly, in which case the helpers return a plain http URL to the server.
 */
package com.obviro.netview.service.tunnel;

import com.obviro.common.binder.Factory;
import com.obviro.common.collections.Tuples;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.DomainException;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Maps;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceTunnelServlet extends HttpServlet implements IServiceTunnel{

    private static final long serialVersionUID = -7310190961577813241L;
    
    /**
     * Filled with this computer's address on the first isLocal call and reused afterwards.
     */
    private static String SERVER_ADDRESS;
    
    /**
     * Domain id to server address; written by buildURL and read by doPost.
     */
    private static final Map<Long, String> DOMAIN_MAPPINGS = Maps.newHashMap();

    /**
     * GET goes through the same forwarding; the request's own method is copied, so it still
     * reaches the backend as GET.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        doPost(request, response);
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        HttpURLConnection con = null;
        BufferedInputStream webToProxyBuf = null;
        BufferedOutputStream proxyToClientBuf = null;
        try {
            
            // For path info /42/app/page this yields 42 and /app/page.
            Tuples.T2<Long, String> rinfo = parse(request.getPathInfo());
            URL url = new URL(String.format(GET_FORMAT, DOMAIN_MAPPINGS.get(rinfo.e0), rinfo.e1, request.getQueryString()));
            con = (HttpURLConnection) url.openConnection();
            String methodName = request.getMethod();
            con.setRequestMethod(methodName);
            con.setDoOutput(true);
            con.setDoInput(true);
            // This static setter turns off redirect following for every HttpURLConnection in the
            // JVM, not just this one, so a backend redirect reaches the client as its own status
            // and headers.
            HttpURLConnection.setFollowRedirects(false);
            con.setUseCaches(true);
            Enumeration<String> e = request.getHeaderNames();
            while(e.hasMoreElements())
            {
                String headerName = e.nextElement().toString();
                // Each header is set from its first value only, since getHeader returns a single
                // value.
                con.setRequestProperty(headerName, request.getHeader( headerName));
            }
            con.connect();
            
            // Only a POST body is copied to the backend; other methods send none.
            if (methodName.equals(METHOD_POST)) {
                BufferedInputStream clientToProxyBuf = new BufferedInputStream(request.getInputStream());
                BufferedOutputStream proxyToWebBuf = new BufferedOutputStream(con.getOutputStream());
                int b;
                while ((b = clientToProxyBuf.read()) != -1) {
                    proxyToWebBuf.write(b);
                }
                proxyToWebBuf.flush();
                proxyToWebBuf.close();
                clientToProxyBuf.close();
            }
            
            int statusCode = con.getResponseCode();
            response.setStatus(statusCode);
            Iterator<Map.Entry<String, List<String>>> i = con.getHeaderFields().entrySet().iterator();
            while(i.hasNext())
            {
                Map.Entry<String, List<String>> mapEntry = i.next();
                // HttpURLConnection reports the status line under a null key, and it is skipped
                // because the status was already set.
                if (mapEntry.getKey() != null) {
                    // The first value replaces any header already present and the rest are added,
                    // so multi-valued headers such as Set-Cookie keep all their values.
                    response.setHeader(mapEntry.getKey().toString(), mapEntry.getValue().get(0).toString());
                    for (int j = 1; j < mapEntry.getValue().size(); j++) {
                        response.addHeader(mapEntry.getKey().toString(), mapEntry.getValue().get(j));
                    }
                }
            }
            // Statuses of 400 and above are read from the error stream, because getInputStream
            // throws for them.
            webToProxyBuf = new BufferedInputStream(statusCode < HttpURLConnection.HTTP_BAD_REQUEST ? con.getInputStream() : con.getErrorStream());
            proxyToClientBuf = new BufferedOutputStream(response.getOutputStream());
            int b;
            while ((b = webToProxyBuf.read()) != -1) {
                 proxyToClientBuf.write(b);
            }
            proxyToClientBuf.flush();
            proxyToClientBuf.close();
            webToProxyBuf.close();
            con.disconnect();            
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            // only when no answer of the backend came in: an answered error (even with an empty
            // body, which has no error stream) keeps its own status
            if (!response.isCommitted() && webToProxyBuf == null) {
                try {
                    response.sendError(HttpServletResponse.SC_BAD_GATEWAY);
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Splits at the second slash: the text between the leading slash and it must parse as a long,
     * otherwise the exception reaches the catch in doPost. A path with no second slash fails as
     * well.
     */
    private Tuples.T2<Long, String> parse(String path) {
        if (path != null) {
            return Tuples.t((Long.parseLong(path.substring(1, path.indexOf("/",1)))), path.substring(path.indexOf("/",1)));
        }
        return null;
    }
    
    public static String remoteURL(boolean includeContext) {
        return remoteURL(includeContext, false);
    }
    
    public static String remoteURL(boolean includeContext, boolean includeServer) {
        NVContext context = NVContext.getCurrent();
        if (context != null && context.hasAuthentication()) {
            if (!includeServer && isLocal()) {
                return String.format(LOCALURL, context.getAuthentication().getDefaultServer());
            }
            return buildURL(includeContext, context.getInstanceId(), context.getAuthentication().getDefaultServer());
        }
        return null;
    }
    
    /**
     * If the domain cannot be loaded, it falls back to the current context's URL without the
     * context path.
     */
    public static String remoteURL(Long domainId) {
        try {
            ServerDomain domain = Factory.getInstance(IAuthProvider.class).getDomain(domainId);
            if (isLocal()) {
                return String.format(LOCALURL, domain.getDefaultAddress());
            }
            return buildURL(false, domainId, domain.getDefaultAddress());
        }
        catch(DomainException e) {
            e.printStackTrace();
        }
        return remoteURL(false);
    }
    
    /**
     * Registers only the first address seen for an id, and later addresses for the same id are
     * ignored. For id 7 the result is /stun/7/, or /netview/stun/7/ with includeContext.
     */
    private static String buildURL(boolean includeContext, Long domainId, String serverAddress) {
        if (!DOMAIN_MAPPINGS.containsKey(domainId)) {
            synchronized (DOMAIN_MAPPINGS) {
                DOMAIN_MAPPINGS.put(domainId, serverAddress);
            }
        }
        return String.format("%s%d/", includeContext ? getContextLocalURL() : SERVLET_PATH, domainId);
    }
    
    private static String getContextLocalURL() {
        return SERVLET_CTX_PATH;
    }
    
    public static String buildFullURL(String currentPath) {
        Tuples.T2<String, Integer> currentReq = ContextUtil.getServerNamePort();
        if (currentReq != null) {
            return String.format("http%s://%s:%d%s", ServiceFactory.isSecure() ? "s" : "", currentReq.e0, currentReq.e1, currentPath);
        }
        return currentPath;
    }
    
    /**
     * False when no current request is known. Otherwise it is true if the request's server name
     * contains this computer's address, equals localhost ignoring case, or is 127.0.0.1.
     */
    public static boolean isLocal() {
        if (SERVER_ADDRESS == null) {
            SERVER_ADDRESS = AdapterFactory.getProperties().getComputerAddress();
        }
        Tuples.T2<String, Integer> currentReq = ContextUtil.getServerNamePort();
        return (currentReq != null && ( currentReq.e0.indexOf(SERVER_ADDRESS) > -1 || currentReq.e0.toLowerCase().equals(LOCALHOST) || currentReq.e0.equals("127.0.0.1")));
    }
}
