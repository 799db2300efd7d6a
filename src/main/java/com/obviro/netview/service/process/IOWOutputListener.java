package com.obviro.netview.service.process;

/**
 * <b>IOWOutputListener</b> is a process listener that can listen to stdout and stderr
 * streams of the executing process.
 * 
 *
 */
public interface IOWOutputListener {
    
	/**
	 * A callback that passes a line of text in the stream.
	 * NOTE: This should be instantaneous as this is invoked within an executing thread.
	 * If more work is required here, consider queuing the work and have it run under a different thread. 
	 * @param pLine a line of text from stdout/stderr that's streamed from an executing process
	 */
    public void processLine(String pLine);
}
