/*
 * Creates TLS sockets from the JVM's default SSL factory and connects them to a host and port
 * within a fixed timeout.
 */
package fnb.ssl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Opens TLS sockets to one host. The server's certificate is checked against the JVM's trust store
 * (javax.net.ssl.trustStore).
 */
public class HostSocketFactory {

    final int timeout;

    public HostSocketFactory(final String host, final int timeout) {
        this.timeout = timeout;
    }

    /**
     * @return A TLS socket connected within the timeout; the handshake happens on first use.
     */
    public Socket createSocket(final String host, final int port) throws IOException {
        // The socket is made unconnected so that connect can apply the timeout, in milliseconds; a
        // timeout of 0 waits without limit.
        Socket socket = SSLSocketFactory.getDefault().createSocket();
        socket.connect(new InetSocketAddress(host, port), timeout);
        return socket;
    }
}
