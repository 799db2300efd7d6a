/*
 * Receives multipart uploads through the streaming iterator of Commons FileUpload and writes each
 * file part to disk under the web application's uploads folder, in a subfolder named by the
 * request's session parameter. service walks the parts in arrival order, skips form fields and any
 * name that isServerExecutable rejects, and copies each remaining part straight from the request
 * stream into its file. isServerExecutable is static and package-visible, and UploadServlet calls
 * it to apply the same name check.
 */
package com.obviro.web.component.input.servlet;

import com.icesoft.faces.webapp.xmlhttp.BlockingServlet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class FileUploadServer extends BlockingServlet {
    private static final long serialVersionUID = -2737140607862426677L;
    /**
     * Resolved on the first request that yields a part iterator, then kept on this servlet
     * instance and reused by all later requests.
     */
    String uploadDirectory;
    /**
     * When true, service prints request details, the resolved directory and each file part's
     * metadata to standard output.
     */
    boolean debug = false;
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
    }

    public void service(ServletRequest servletRequest,
                        ServletResponse servletResponse)
            throws ServletException, IOException {
        try {
            String session = servletRequest
                .getParameter("session");
            if (debug) {
                System.out.println("here we go..." + servletRequest
                                   + "," + ServletFileUpload
                                       .isMultipartContent((HttpServletRequest)servletRequest)
                                   + "," + servletRequest.getContentLength());
                System.out.println("QUERY = " + ((HttpServletRequest)servletRequest)
                    .getQueryString());
                System.out.println("URL = " + ((HttpServletRequest)servletRequest)
                    .getRequestURL());
                System.out.println("SESSION = " + session);
            }
            // Create a factory for disk-based file items
            FileItemFactory factory = new DiskFileItemFactory();                

            // Create a new file upload handler
            ServletFileUpload upload = new ServletFileUpload(factory);                

            // Parts are read as they arrive rather than buffered, so each part's stream has to be
            // consumed before iter.next() is called again.
            FileItemIterator iter =
                upload.getItemIterator((HttpServletRequest)servletRequest);
            servletResponse.setContentType("text/html");
            if (iter != null) {
                if (uploadDirectory == null) {
                    uploadDirectory =
                            getServletContext().getRealPath("") + File.separator +
                            "uploads";
                    if (debug)
                        System.out.println("uploadDirectory = " +
                                           uploadDirectory);
                }
                while (iter.hasNext()) {
                    FileItemStream st = iter.next();
                    // Only file parts pass this check; a part named report.JSP or report.jsp. is
                    // skipped and adds nothing to the response.
                    if (!st.isFormField() && !isServerExecutable(FilenameUtils.getName(st.getName()))) {
                        // keep only the last path segment so client values cannot leave the upload directory
                        String dir = uploadDirectory + File.separator + FilenameUtils.getName(session);
                        String fileName = dir + File.separator + FilenameUtils.getName(st.getName());
                        if (debug)
                            System.out.println("file = " + st.getName() + "," +
                                               st.getContentType() + "," +
                                               st.getHeaders() + 
                                               ",fileName=" + fileName);
                        FileUtils.forceMkdir(new File(dir));
                        File uploadedFile = new File(fileName);
                        // The file is created if absent; an existing file of the same name is
                        // overwritten by the copy that follows.
                        if(!uploadedFile.exists()){
                            uploadedFile.createNewFile();
                        }
                        InputStream stream = st.openStream();
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(uploadedFile);
                            IOUtils.copy(stream, out);
                            // Written once per stored part, so a request carrying two files
                            // returns two JSON objects back to back.
                            servletResponse.getWriter().write("{ \"success\": true }");
                        }catch (Throwable t) {
                            // A failed copy removes the partial file and writes nothing to the
                            // response, so the client gets no success marker for that part.
                            t.printStackTrace();
                            if (uploadedFile.exists())
                                uploadedFile.delete();
                        } finally {
                            IOUtils.closeQuietly(out);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any error outside the per-file copy, such as a request that is not multipart, is
            // only printed; the response keeps whatever was already written.
            t.printStackTrace();
        }

    }

    /**
     * Treats names whose extension starts with jsp, ignoring case and trailing dots or whitespace,
     * as pages the server would run. Example: "page.JSP. " is trimmed to "page.JSP", whose
     * extension lowercases to jsp, giving true; "page.jspx" also gives true, while "notes.txt" and
     * null give false.
     */
    static boolean isServerExecutable(String name) {
        if (name == null)
            return false;
        String ext = FilenameUtils.getExtension(name.replaceAll("[.\\s]+$", ""));
        return ext.toLowerCase(Locale.ROOT).startsWith("jsp");
    }
}
