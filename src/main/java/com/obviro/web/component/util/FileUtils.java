/*
 * Builds file paths under the web application's export directory, creating the directory if it
 * does not exist.
 */
package com.obviro.web.component.util;

import com.icesoft.faces.util.CoreUtils;

import java.io.File;
import java.util.Date;

import javax.faces.context.FacesContext;

public class FileUtils {
	public static String getPathWithoutExtension() {
		// No extension is added, and the millisecond timestamp makes names from calls in different
		// milliseconds differ.
		return exportPath() + "/export_" + new Date().getTime();
	}

	public static String exportPath() {
		// Resolves the real path through the current FacesContext, so it must run during a Faces
		// request.
		String path = CoreUtils.getRealPath(FacesContext.getCurrentInstance(), "/export");
		File exportDir = new File(path);
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		return path;
	}

	public static String exportFilename(String filename) {
		return exportPath() + "/" + filename;
	}
}
