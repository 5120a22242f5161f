package app.tls;

import javax.net.ssl.SSLSocket;

/**
 * Tells whether a socket can be handled and creates the provider for it.
 */
public interface SocketAdapterFactory {
    boolean matchesSocket(SSLSocket socket);
    /**
     * Meant for sockets for which matchesSocket returned true.
     */
    TlsProvider create(SSLSocket socket);
}
