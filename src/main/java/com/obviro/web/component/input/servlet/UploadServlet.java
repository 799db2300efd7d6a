/*
 * Accepts an upload whose raw request body is the file content and whose name comes from the
 * qqfile parameter, writing it into the uploads folder under the web application's real path. init
 * fixes that folder once; doPost rejects names that FileUploadServer.isServerExecutable flags,
 * copies the body to disk and answers with a JSON object that echoes the clientId and form
 * parameters plus a success flag.
 */
package com.obviro.web.component.input.servlet;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class UploadServlet extends HttpServlet {
	private static final long serialVersionUID = 6748857432950840322L;
	private static final String DESTINATION_DIR_PATH = "uploads";
	/**
	 * Static and set in init, so every instance shares it; it ends with a separator, and file
	 * names are appended to it directly.
	 */
	private static String realPath;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		realPath = getServletContext().getRealPath("") + File.separator + DESTINATION_DIR_PATH + File.separator;
	}
	
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {
		PrintWriter writer = null;
		InputStream is = null;
		FileOutputStream fos = null;
		
		try {
			writer = response.getWriter();
		} catch (IOException ex) {
			log(UploadServlet.class.getName() + "has thrown an exception: " + ex.getMessage());
			
			// Without a writer no JSON reply can be sent, so the request ends with only the log
			// entry.
			return;
		}
		
		// keep only the last path segment so the name cannot leave the upload directory
		String filename = FilenameUtils.getName(request.getParameter("qqfile"));
		// Example reply: {"id":"c1","form":"f","success":true} when clientId is c1 and form is f.
		JsonObject ret = new JsonObject();
		ret.addProperty("id", request.getParameter("clientId"));
		ret.addProperty("form", request.getParameter("form"));
		
		try {
			is = request.getInputStream();
			if (FileUploadServer.isServerExecutable(filename)) {
				// Thrown as FileNotFoundException so that a rejected name takes the same status
				// 500 path as a file that cannot be opened for writing.
				throw new FileNotFoundException(filename + " is a page the server would run");
			}
			FileUtils.forceMkdir(new File(realPath));
			
			fos = new FileOutputStream(new File(realPath + filename));
			
			IOUtils.copy(is, fos);
			
			response.setStatus(HttpServletResponse.SC_OK);
			ret.addProperty("success", true);
			writer.print(ret.toString());
		} catch (FileNotFoundException ex) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			ret.addProperty("success", false);
			writer.print(ret.toString());
			log(UploadServlet.class.getName() + "has thrown an exception: " + ex.getMessage());
		} catch (IOException ex){
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			ret.addProperty("success", false);
			writer.print(ret.toString());
			log(UploadServlet.class.getName() + "has thrown an exception: " + ex.getMessage());    		
		} finally {
			IOUtils.closeQuietly(fos);
		}
		
		writer.flush();
		writer.close();	
	}
}
