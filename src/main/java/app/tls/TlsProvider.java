/*
 * Abstracts per-socket TLS handling: a compatibility check, reading the selected protocol, and
 * setting okhttp3 protocols for a host.
 */
package app.tls;

import java.util.List;

import javax.net.ssl.SSLSocket;

public interface TlsProvider {
    boolean isCompatible(SSLSocket socket);
    String getSelectedProtocol(SSLSocket socket);
    void setProtocols(SSLSocket socket, String serverHostname, List<okhttp3.Protocol> protocols);
    boolean isSupported();
}
