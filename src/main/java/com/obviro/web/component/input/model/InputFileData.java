/*
 * Describes one uploaded or downloadable file: its name, upload state and progress, size, and the
 * server file behind it. setFile refreshes size, name, session id and, on the first call only, the
 * host-and-port that getURL uses. As an ICEfaces Resource it streams the backing file, so the
 * Resource methods need a non-null file. Equality and hashing use only the filename, so two
 * entries with the same name count as one in set or list lookups.
 */
package com.obviro.web.component.input.model;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.tunnel.ServiceTunnelServlet;
import com.obviro.web.component.util.ContextUtil;
import com.icesoft.faces.context.Resource;
import com.icesoft.faces.util.CoreUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

import javax.faces.context.FacesContext;

import org.apache.commons.io.FileUtils;

public class InputFileData implements Serializable, Resource {

	private static final long serialVersionUID = 5538512480554502781L;

	static public enum State {
        COMPLETE, ERROR, PENDING, SAVED_PREVIOUS, STARTED
    }
    State state;
    String error;
    String fileId;
    String filename;
    String serverInfo;
    int percent;
    long size;
    String sessionId;
    private File file;

    /**
     * Creates a pending entry with no id and no file; by equality it matches any entry with the
     * same name.
     */
    public static InputFileData get(String name) {
        return new InputFileData(null, name, State.PENDING);
    }

    public InputFileData(String fileId, String fileName, State state) {
        this.fileId = fileId;
        this.filename = fileName;
        this.state = state;
    }

    /**
     * The download name serves as both id and filename; state stays null, so getStatusText returns
     * an empty string until a state is set.
     */
    public InputFileData(File file, String downloadFileName) {
        this.fileId = downloadFileName;
        this.file = file;
        this.filename = downloadFileName;
    }

    public String getId() {
        return fileId;
    }

    public long getSize() {
    	return size;
    }

    public void setSize(long size) {
    	this.size = size;
    }

    public void setPercent(int p) {
        percent = p;
    }

    public int getPercent() {
        return percent;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String name) {
    	filename = name;
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    /**
     * SAVED_PREVIOUS falls to the default branch and, like a null state, shows an empty string.
     */
    public String getStatusText() {
        if (state == null)
            return "";
        switch (state) {
        case COMPLETE:
            return getSizeFormatted();
        case STARTED:
            return "Uploading... " + percent + "%";
        case ERROR:
            return (this.error != null)? error : "Unknown error";
        case PENDING:
            return "Pending...";
        default:
            return "";
        }
    }

    public void setError(String error) {
        this.error = error;
    }

	public File getFile() {
		return file;
	}

	/**
	 * Setting a file also recomputes size and URL parts, and the file's own name replaces any
	 * filename given earlier.
	 */
	public void setFile(File file) {
		this.file = file;
		updateStats();
	}

	/**
	 * Joins the scheme, the cached host-and-port, the session id and the file name, then escapes
	 * only spaces; e.g. file "a b.txt" ends the link with /uploads/<session>/a%20b.txt.
	 */
	public String getURL()
	{
		if (file == null)
			return null;
		String prefix = ServiceFactory.isSecure()?"https://":"http://";
		String url = prefix + serverInfo + "/netview/uploads/"+sessionId+"/"+file.getName();
		url=url.replace(" ", "%20");
		return url;
	}

	/**
	 * With no file the size is taken as 0, so a COMPLETE entry without a file shows a zero size.
	 */
	public String getSizeFormatted()
	{
		return FileUtils.byteCountToDisplaySize(file==null?0:file.length());
	}

	private void updateStats()
	{
		if (file != null)
		{
			size = file.length();
			filename = file.getName();
			sessionId = NVManager.getSessionId();
			// Host and port are resolved only while serverInfo is null, so later setFile calls
			// keep the first value.
			if (serverInfo == null) {
				// Any Throwable sets serverInfo to an empty string, which getURL then puts where
				// the host would go.
				try {
					if (ServiceTunnelServlet.isLocal()) {
						// For a local tunnel the host comes from the current request's server name
						// and port, formatted as name:port.
						Tuples.T2<String, Integer> req = ContextUtil.getServerNamePort();
						serverInfo = String.format("%s:%s", req.e0, req.e1);
					} else {
						serverInfo = ServiceFactory.getServerHostAndPort();
					}
				} catch (Throwable t) {
					serverInfo = "";
				}
			}
		}
	}

	/**
	 * Hashes only the filename, consistent with equals.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((filename == null) ? 0 : filename.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InputFileData other = (InputFileData) obj;
		if (filename == null)
		{
			if (other.filename != null)
				return false;
		}
		else if (!filename.equals(other.filename))
			return false;
		return true;
	}

	/**
	 * Resolves the real path under /uploads/<session id>/ through the current FacesContext, so it
	 * needs an active Faces request.
	 */
	public static String pathForFile(String filename)
	{
		String fpath =  CoreUtils.getRealPath(FacesContext.getCurrentInstance(), "/uploads/"+NVManager.getSessionId()+"/"+filename);
		return fpath;
	}

	/**
	 * The file path serves as the digest, so the same path always yields the same digest.
	 */
	@Override
	public String calculateDigest()
	{
		return file.getPath();
	}

	@Override
	public Date lastModified()
	{
		return new Date( file.lastModified());
	}

	@Override
	public InputStream open() throws IOException
	{
		return new FileInputStream(file);
	}

	@Override
	public void withOptions(Options options) throws IOException
	{
		options.setLastModified(new Date(file.lastModified()));
		options.setFileName(filename);
	}

}
