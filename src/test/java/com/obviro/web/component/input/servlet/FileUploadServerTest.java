package com.obviro.web.component.input.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file input posts each file as multipart to /fileupload/?session=<session id>; the file lands in
 * <upload directory>/<session>/<file name>, where the input's renderer reads it when the upload completes.
 */
public class FileUploadServerTest {

    @Rule
    public TemporaryFolder uploads = new TemporaryFolder();

    @Test
    public void storesTheMultipartFileUnderItsSession() throws Exception {
        String boundary = "----upload";
        // Every character is one byte in ISO-8859-1, so body.length equals the bytes sent. The
        // file part carries a Windows path, yet the file must be stored as just "logo.png".
        final byte[] body = ("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"Filename\"\r\n\r\nlogo.png\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"Filedata\"; filename=\"C:\\images\\logo.png\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n"
                + "png bytes\r\n"
                + "--" + boundary + "--\r\n").getBytes("ISO-8859-1");
        final String contentType = "multipart/form-data; boundary=" + boundary;
        final ByteArrayInputStream in = new ByteArrayInputStream(body);
        StringWriter answer = new StringWriter();
        final PrintWriter writer = new PrintWriter(answer);

        HttpServletRequest request = fake(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                String n = m.getName();
                if (n.equals("getMethod")) return "POST";
                if (n.equals("getContentType")) return contentType;
                // Boxed to Integer. A primitive-returning method not handled here would get null
                // and throw NullPointerException.
                if (n.equals("getContentLength")) return body.length;
                // The length is also given as a header, as text, for readers that use the header.
                if (n.equals("getHeader")) return "Content-Length".equalsIgnoreCase((String) args[0]) ? "" + body.length : null;
                // The session parameter names the subdirectory the file is stored in.
                if (n.equals("getParameter")) return "session".equals(args[0]) ? "node0abc" : null;
                if (n.equals("getInputStream")) return new ServletInputStream() {
                    // Returns -1 once the body is read to its end.
                    public int read() { return in.read(); }
                };
                return null;
            }
        });
        HttpServletResponse response = fake(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                return m.getName().equals("getWriter") ? writer : null;
            }
        });

        FileUploadServer servlet = new FileUploadServer();
        // Stored in the temporary folder, which the rule deletes after the test.
        servlet.uploadDirectory = uploads.getRoot().getPath();
        servlet.service(request, response);

        // Read with the charset the body was encoded with, so the bytes compare as the text sent.
        assertEquals("png bytes", FileUtils.readFileToString(new File(uploads.getRoot(), "node0abc/logo.png"), "ISO-8859-1"));
        // The whole answer serves as the failure message.
        assertTrue(answer.toString(), answer.toString().contains("\"success\": true"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
    }
}
