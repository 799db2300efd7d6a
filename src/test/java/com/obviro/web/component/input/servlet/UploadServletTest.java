/*
 * Checks that UploadServlet writes a raw POST body to uploads/ under the web root and refuses a
 * .jsp name. Every container object is a java.lang.reflect.Proxy whose handler answers a few
 * methods by name and returns null for all others. init runs before any post because
 * GenericServlet reaches the ServletContext, and with it the web root, through the stored
 * ServletConfig. Each post returns the JSON text the servlet printed to the response writer.
 */
package com.obviro.web.component.input.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A raw upload (/upload/?qqfile=<name>) lands in uploads/ of the web root under its name; a page the
 * server would run is refused.
 */
public class UploadServletTest {

    /**
     * A fresh folder for each test serves as the web root, so uploads/ starts empty and is removed
     * afterwards.
     */
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void storesTheBodyUnderItsNameButNoPage() throws Exception {
        // getRealPath returns the temporary root whatever path is asked for, so the uploads/
        // directory checked below must be created under that root.
        final ServletContext web = fake(ServletContext.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                return m.getName().equals("getRealPath") ? root.getRoot().getPath() : null;
            }
        });
        UploadServlet servlet = new UploadServlet();
        servlet.init(fake(ServletConfig.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                return m.getName().equals("getServletContext") ? web : null;
            }
        }));

        // The body sent for notes.txt is the text "bytes of notes.txt", which must be read back
        // unchanged from disk.
        assertTrue(post(servlet, "notes.txt").contains("\"success\":true"));
        assertEquals("bytes of notes.txt", FileUtils.readFileToString(new File(root.getRoot(), "uploads/notes.txt"), "UTF-8"));
        // A refused .jsp must both report failure and leave no file, because a failure flag alone
        // does not show that nothing was written.
        assertTrue(post(servlet, "shell.jsp").contains("\"success\":false"));
        assertFalse(new File(root.getRoot(), "uploads/shell.jsp").exists());
    }

    /**
     * Sends one POST that carries the name in qqfile and returns the servlet's printed answer.
     */
    private static String post(UploadServlet servlet, final String name) throws Exception {
        final ByteArrayInputStream in = new ByteArrayInputStream(("bytes of " + name).getBytes("UTF-8"));
        StringWriter answer = new StringWriter();
        // getWriter hands out this same PrintWriter on every call, so all of the output gathers in
        // answer.
        final PrintWriter writer = new PrintWriter(answer);
        // HttpServlet.service casts to the HTTP types and dispatches on getMethod, so the POST
        // answer routes the call to doPost.
        servlet.service(fake(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                String n = m.getName();
                if (n.equals("getMethod")) return "POST";
                // qqfile is the only parameter answered; any other name reads as absent.
                if (n.equals("getParameter")) return "qqfile".equals(args[0]) ? name : null;
                if (n.equals("getInputStream")) return new ServletInputStream() {
                    // ByteArrayInputStream.read returns -1 once the body is used up, which ends
                    // the servlet's read.
                    public int read() { return in.read(); }
                };
                return null;
            }
        }), fake(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                return m.getName().equals("getWriter") ? writer : null;
            }
        }));
        return answer.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, InvocationHandler handler) {
        // The proxy implements only type, is defined in that type's class loader, and routes every
        // call to handler.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
    }
}
