package com.obviro.netview.service.process;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

/**
 * <b>OwareCmdExec</b> executes system (oware) commands and streams their output
 * to a listener and an optional log file.
 * 
 * 
 */
public class OwareCmdExec {
	
	public static final Log LOG = LogFactory.getLog(OwareCmdExec.class);
	
	private boolean hangUp = true;
	private boolean background = false;
	private boolean useRunner = false;
	
	public OwareCmdExec() {
	}
	
	public OwareCmdExec(boolean pHangUp, boolean pBackground, boolean pUseRunner) {
		hangUp = pHangUp;
		background = pBackground;
		useRunner = pUseRunner;
	}

	public void setHangUp(boolean pHangUp) {
		hangUp = pHangUp;
	}

	public boolean getHangUp() {
		return hangUp;
	}
	
	public void setBackground(boolean pBackground) {
		background = pBackground;
	}

	public boolean getBackground() {
		return background;
	}

	public void setUseRunner(boolean pUseRunner) {
		useRunner = pUseRunner;
	}

	public boolean getUseRunner() {
		return useRunner;
	}

	/**
	 * Executes the system command using the installation directory as the
	 * working directory
	 * 
	 * @param pCmd a list with the first element being the command/executable name
	 * and the following elements as arguments
	 * 
	 * @return Process upon executing the command
	 * 
	 * @throws Exception upon command execution error
	 * 
	 */
	private Process exec(List<String> pCmd) throws Exception {
		return exec(pCmd, new File(getOwareInstallDirectory()));
	}

	/**
	 * Executes the system command in the given working directory
	 * 
	 * @param pCmd a list with the first element being the command/executable name
	 * and the following elements as arguments
	 * @param pWorkingDir specifies the working directory of the subprocess
	 * 
	 * @return Process upon executing the command
	 * 
	 * @throws Exception upon command execution error
	 * 
	 */
	private Process exec(List<String> pCmd, File pWorkingDir) throws Exception {
		
		// A backslash separator is taken to mean Windows; there nohup and & are not applied.
		if (File.separatorChar == '\\') { // on Windows
			if (useRunner)
				pCmd.add(0, getOwareInstallDirectory() + "\\oware.cmd");
		} else { 						  // assuming on Unix/Linux
			if (useRunner)
				pCmd.add(0, getOwareInstallDirectory() + "/install/user/linux_exec.sh");
			if (!hangUp)
				pCmd.add(0, "nohup"); // keep the process from hanging up - POSIX
			if (background)
				pCmd.add("&"); 		  // request background execution
		}		
		
		String [] cmdArray = new String[pCmd.size()];
		
		for (int i=0; i < cmdArray.length; i++)
			cmdArray[i] = pCmd.get(i);
		
		File workingDirFile = pWorkingDir;

		if (File.separatorChar == '\\')
			workingDirFile = new File(workingDirFile.getAbsolutePath());
		
		LOG.debug("working directory: " + workingDirFile.toString());
		
		StringBuffer cmdBuffer = new StringBuffer();
		for (int i=0; i < cmdArray.length; i++) {
			cmdBuffer.append(cmdArray[i]);
			cmdBuffer.append(' ');
		}
		
		LOG.debug("executing command, " + cmdBuffer.toString().trim());
		
		return Runtime.getRuntime().exec(cmdArray, null, workingDirFile);
	}

	/**
	 * Returns the absolute path to the installation directory
	 * 
	 * @return an absolute path
	 */
	private String getOwareInstallDirectory() {
		
		String owareRoot = System.getProperty("oware.root");
		File installDir = null;
		
		if (owareRoot != null && owareRoot.length() > 0) {
			// Base directory is the parent of oware.root. For example, /opt/x/oware gives /opt/x.
			installDir = new File(owareRoot).getParentFile();
		} else {	
			// Without oware.root, goes three levels up from catalina.base. For example, /a/b/c/d
			// gives /a. A missing catalina.base throws NullPointerException.
			installDir = new File(System.getProperty("catalina.base")).getParentFile();
			installDir = installDir.getParentFile().getParentFile(); // move up to get to base
		}
		return installDir.getAbsolutePath();
	}
	
	/**
	 * Executes the system command synchronously/linearly
	 * 
	 * @param pCmd command to be executed
	 * @param pListener class that can intercept the output of the process and stream async
	 * 
	 * @throws Exception upon command execution error
	 */
	public void executeProcess(List<String> pCmd, IOWOutputListener pListener) throws Exception {
		executeProcess(pCmd, pListener, null);
	}

	/**
	 * Executes the system command synchronously/linearly
	 * 
	 * @param pCmd command to be executed
	 * @param pListener class that can intercept the output of the process and stream async
	 * @param pOutFilename a path relative to the installation directory to which the output is piped
	 * 
	 * @throws Exception upon command execution error
	 */
	public void executeProcess(List<String> pCmd, IOWOutputListener pListener, String pOutFilename) throws Exception {
		
		if (pCmd == null || pCmd.size() == 0)
			return;
	
		OutputStream output = null;
		
		try {

			LOG.debug("Executing process command - " + pCmd.toString());
			
			if (pOutFilename != null) {
				// Plain concatenation, so pOutFilename has to start with a separator. For example,
				// base /opt/x and "/logs/o.txt" give /opt/x/logs/o.txt.
				String destination = getOwareInstallDirectory() + pOutFilename;
				destination = destination.replace('\\', File.separatorChar).replace('/', File.separatorChar);
				output = OWStreamHandler.createOutputStream(destination);
			}
			
			// This changes the instance's flag for good, so every exec after this one also
			// prepends the runner.
			setUseRunner(true);
			// exec adds entries to pCmd, so the caller's list has to be mutable and is changed by
			// the call.
			Process process = exec(pCmd);
			
			// Used as the per-line prefix in the output file, with stdout or stderr appended.
			String _type = this.getClass().getName() + ", " + pCmd;
			
			OWStreamHandler outHandler = new OWStreamHandler(process.getInputStream(),  _type + ", stdout", output, pListener);
			OWStreamHandler errHandler = new OWStreamHandler(process.getErrorStream(),  _type + ", stderr", output, pListener);
			
			outHandler.start();
			errHandler.start();
	
			// Both streams are drained on their own threads so the child cannot block on a full
			// pipe before waitFor returns.
			process.waitFor();
			
			// Only stdout is joined; stderr lines may still be written, or lost when the stream is
			// closed below.
			outHandler.join(5*1000); // wait at most 5 seconds for the thread to exit
			
		} finally {
			try {
				if (output != null) {
					// Closing here can race with handlers still writing; they only flush the same
					// stream in their own finally blocks.
					output.flush();
					output.close();
				}
				
			} catch (Exception _exception) {
				// ignore this
			}
		}
		
		LOG.debug("Executing process returned");

	}
	
	
}
