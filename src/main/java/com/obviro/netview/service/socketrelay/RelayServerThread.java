/*
 * Copies bytes one way between two TLS sockets, from the input socket to the output socket, in
 * chunks of up to 4096 bytes with a flush after each chunk so small interactive writes are passed
 * on at once. When the copy ends, by end of stream or a socket error, it closes the output socket
 * and then the input socket. A relay runs two of these threads over the same socket pair with the
 * roles swapped, so this closing also ends the partner's read. An optional key is written first,
 * followed by a blank line.
 */
package com.obviro.netview.service.socketrelay;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.SocketException;

import javax.net.ssl.SSLSocket;

public class RelayServerThread extends Thread {

    private SSLSocket in;

    private SSLSocket out;

    /**
     * Checked only before each read, so shutdown takes effect once a blocked read returns.
     */
    private volatile boolean stopped;

    private String key;

    public RelayServerThread(SSLSocket in, SSLSocket out, String name) {
        super(
                "RelayServerThread--RelayServerThread--RelayServerThread--RelayServerThread--RelayServerThread--"
                        + "RelayServerThread--RelayServerThread--RelayServerThread--RelayServerThread  [ " + name + " ]");

        this.in = in;
        this.out = out;

    }

    public void run() {

        try {

            BufferedInputStream is = new BufferedInputStream(in.getInputStream());
            BufferedOutputStream os = new BufferedOutputStream(out.getOutputStream());
            int nRead;

            byte[] buf = new byte[4096];

            if (key != null) {

                String keyString = key + "\n\n";

                os.write(keyString.getBytes());
                os.flush();
            }

            try {
                while (!stopped && (nRead = is.read(buf, 0, buf.length)) != -1) {

                    os.write(buf, 0, nRead);
                    os.flush();
                }
            }
            catch (SocketException se) {
                System.out.println(se.getMessage());
                try {
                    os.close();

                }
                catch (SocketException e) {
                }

            }

            if (out != null && !out.isOutputShutdown()) {

                try {
                    out.close();

                }
                catch (SocketException e) {
                }
            }

            if (in != null) {
                try {
                    in.close();

                }
                catch (SocketException e) {
                }
            }

        }
        catch (IOException ioe) {

            ioe.printStackTrace();
        }

    }

    public void shutdown() {
        stopped = true;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
