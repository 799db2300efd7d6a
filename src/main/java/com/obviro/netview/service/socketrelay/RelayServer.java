/*
 * Runs a TLS relay that accepts connections on the first free port from 8082 upward and publishes
 * that port in the system property relay.server.port. It pairs each accepted connection with an
 * outgoing TLS connection. The first line a client sends is a connect key, which selects a
 * RelayInfo entry in the ad hoc registry naming the target host and port; the key is then resent
 * to the target followed by a blank line. Two RelayServerThread instances copy bytes in each
 * direction. start blocks its caller until shutdown ends the accept loop.
 */
package com.obviro.netview.service.socketrelay;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class RelayServer {

    private static Log LOG = Logger.getLogger(RelayServer.class); 

    /**
     * Port to bind; start resets it to 8082 and raises it until a bind succeeds, so after start it
     * holds the port actually in use.
     */
    private int listenFromPort;

    private SSLServerSocket ss;

    /**
     * Ends the accept loop in start; it is set by shutdown and checked only between accepted
     * connections.
     */
    private boolean stopped;
    
    /**
     * Applied to both the listening socket and every outgoing socket, so both legs of a relay
     * negotiate from the same suite list.
     */
    private static final String[] CIPHER_SUITE = { "SSL_DH_anon_WITH_RC4_128_MD5", 
            "SSL_DH_anon_WITH_RC4_128_MD5", "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA", "SSL_DH_anon_WITH_DES_CBC_SHA", 
            "SSL_DH_anon_EXPORT_WITH_RC4_40_MD5", "SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA" };

    public RelayServer() {
        initialize();

    }

    /**
     * With autoStart true the constructor runs start, which does not return until the server
     * stops, so the constructing thread is held by the accept loop.
     */
    public RelayServer(boolean autoStart) {
        initialize();
        if (autoStart)
            start();
    }

    private void initialize() {
        listenFromPort = 8082;

    }

    public void start() {

        if (listenFromPort > 0) {

            // Cleared so a server that was shut down can accept again when start is called anew,
            // since start creates a fresh listening socket.
            stopped = false;

            try {
                SSLSocketFactory socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                ServerSocketFactory serverSocketFactory = SSLServerSocketFactory.getDefault();
                // Created unbound so that address reuse can be set before bind is called.
                ss = (SSLServerSocket) serverSocketFactory.createServerSocket();
                ss.setEnabledCipherSuites(CIPHER_SUITE);
                ss.setReuseAddress(true);
                
                listenFromPort = 8082;
                // Try successive ports until one can be bound
                boolean portAvailable = false;
                // Any failed bind moves on to the next port: if 8082 and 8083 are taken, the loop
                // binds 8084 and 8084 is published.
                while (!portAvailable) {
                    try {
                        ss.bind(new InetSocketAddress(listenFromPort));
                        portAvailable = true;
                    }
                    catch(Exception e) {
                        listenFromPort++;
                    }
                }               
                // Published so other code in the same JVM can find the port chosen at run time.
                System.setProperty("relay.server.port", String.valueOf(listenFromPort));

                while (!stopped) {

                    try {
                        SSLSocket fromProxy = (SSLSocket) ss.accept();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(fromProxy.getInputStream()));
                        // The connect key is the first line the client sends, and it selects the
                        // relay target.
                        String connectKey = reader.readLine();

                        RelayInfo socketInfo = (RelayInfo) Registry.getValue(RegistryType.ADHOC, connectKey);
                        
                        SSLSocket toProxy = (SSLSocket) socketFactory.createSocket(socketInfo.getHost(), socketInfo
                                .getPort());
                        toProxy.setEnabledCipherSuites(CIPHER_SUITE);

                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(toProxy.getOutputStream()));
                        // The key and an empty line are forwarded so the target receives the same
                        // key, ended by a blank line.
                        writer.write(connectKey + "\n\n");
                        writer.flush();

                        // There is one thread per direction; each closes both sockets when its
                        // direction ends, which also unblocks the other thread's read.
                        RelayServerThread to = new RelayServerThread(toProxy, fromProxy, "Relay to thread");
                        RelayServerThread from = new RelayServerThread(fromProxy, toProxy, "Relay from thread");
                        to.start();
                        from.start();
                    }
                    catch (UnknownHostException e) {
                        // Errors for one connection are logged and the loop goes on accepting the
                        // next one.
                        LOG.error("Error. Unknown host. " + e.getMessage());
                    }
                    catch (SocketException se) {
                        LOG.error("Error. Socket Exception. " + se.getMessage());
                    }
                    catch (IOException ie) {
                        LOG.error("Error. IO Exception. " + ie.getMessage());
                    }

                    catch (Throwable t) {
                        LOG.error("Error. Unexpected Error initializing terminal session " + t.getMessage());
                        t.printStackTrace();
                    }
                }

                if (ss != null)
                    ss.close();
            }
            catch (IOException e) {
                LOG.error("Error. IO Exception during socket server binding. " + e.getMessage());
            }
            catch (Throwable t) {
                LOG.error("Error. Unexpected Error initializing terminal session socket " + t.getMessage());
                t.printStackTrace();
            }
        }

    }

    /**
     * Closing the listening socket makes a blocked accept throw, which is logged inside the loop,
     * after which the loop can see stopped and leave; relay threads already running are not
     * touched.
     */
    public void shutdown() {
        try {
            if (ss != null)
                ss.close();
            stopped = true;
        }

        catch (Exception e) {
            LOG.error("Error shuting down relay server. " + e.getMessage());
        }
    }

    public static void main(String[] args) throws IOException {
        new RelayServer();
    }

}
