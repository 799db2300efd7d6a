package com.obviro.netview.service.process;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

/**
 * <b>OWStreamHandler</b> is a class that can handle stdout and stderr streams of an executing process
 * on its own thread, so that upon command execution the output streams are handled concurrently
 * until the thread ends.
 * 
 *
 */
public class OWStreamHandler extends Thread {

	InputStream in = null;
	String type = null;
	OutputStream out = null;
	IOWOutputListener listener = null;
	private boolean ownsOut = false;

	/**
	 * Only this constructor marks the thread as daemon, so the others can keep the JVM alive until
	 * the stream ends.
	 */
	public OWStreamHandler(InputStream pInStream, IOWOutputListener pListener) {
		in = pInStream;
		listener = pListener;
		setDaemon(true);
	}
	
	public OWStreamHandler(InputStream pInStream, String pType) {
		this(pInStream, pType, (OutputStream)null, null);
	}

	public OWStreamHandler(InputStream pInStream, String pType, OutputStream pOutStream) {
		this(pInStream, pType, pOutStream, null);
	}

	public OWStreamHandler(InputStream pInStream, String pType, OutputStream pOutStream, IOWOutputListener pListener) {
		in = pInStream;
		type = pType;
		out = pOutStream;
		listener = pListener;
	}
	
	public OWStreamHandler(InputStream pInStream, String pType, String pFileName, IOWOutputListener pListener) {
		this(pInStream, pType, createOutputStream(pFileName), pListener);
		ownsOut = true;
	}
	
	/**
	 * Returns null for a null or empty path or on any failure. The file is opened in append mode,
	 * and missing parent directories are created first.
	 */
	public static OutputStream createOutputStream(String pDestination) {
		OutputStream _out = null;
		try {
			if (pDestination != null && pDestination.length() > 0) {

				// Only File.separator is searched, so a path using another separator gets no
				// directories created.
				int _index = pDestination.lastIndexOf(File.separator);
				if (_index != -1) {
					File _file = new File(pDestination.substring(0, _index + 1));
					if (!_file.isDirectory())
						_file.mkdirs();
				}

				_out = new BufferedOutputStream(new FileOutputStream(pDestination, true));
			}

		} catch (Exception _e) {
			_e.printStackTrace();
		}
		
		return _out;
	}

	@Override
	public void run() {

		PrintWriter _writer = null;

		try {
			DateFormat _df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			_writer = (out != null) ? new PrintWriter(out) : null;
			BufferedReader _reader = new BufferedReader(new InputStreamReader(in));
			String _line = null;

			while ((_line = _reader.readLine()) != null) {
				if (listener != null) {
					// The listener gets the raw line, before the timestamp and type prefix are
					// added for the file.
					listener.processLine(_line);
				}

				if (_writer != null) {
					if (type != null) {
						_line = "(" + _df.format(new Date()) + "), " + type + ": " + _line;
					}
					// stdout and stderr handlers can share one stream; locking on it keeps each
					// line whole and in order.
					synchronized (out) {
						_writer.println(_line);
						_writer.flush();
					}
				}
			}
		} catch (IOException _ioe) {
			_ioe.printStackTrace();
		} finally {
			// Closing the writer also closes the output stream, which a second handler sharing it
			// may still need, so only a stream opened by this handler is closed.
			if (_writer != null) {
				if (ownsOut)
					_writer.close();
				else
					_writer.flush();
				_writer = null;
				out = null;
			}
		}
	}
}
