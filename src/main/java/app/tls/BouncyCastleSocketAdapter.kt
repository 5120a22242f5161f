/*
 * Offers the same ALPN operations for BouncyCastle JSSE sockets, recognised by the type
 * BCSSLSocket. setProtocols silently skips any other socket. getSelectedProtocol casts directly,
 * so callers must check isCompatible first. The companion's factory matches only when
 * BouncyCastlePlatform reports support and the socket is a BCSSLSocket.
 */
package app.tls

import okhttp3.Protocol
import okhttp3.internal.platform.BouncyCastlePlatform
import okhttp3.internal.platform.Platform as TlsPlatform
import org.bouncycastle.jsse.BCSSLSocket
import javax.net.ssl.SSLSocket

internal class BouncyCastleSocketAdapter : TlsProvider {
    override fun isCompatible(sslSocket: SSLSocket): Boolean = sslSocket is BCSSLSocket

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        val applicationProtocol = (sslSocket as BCSSLSocket).applicationProtocol
        // An empty or null result becomes null, meaning no protocol was negotiated.
        return applicationProtocol.takeUnless { it.isNullOrEmpty() }
    }

    override fun setProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<@JvmSuppressWildcards Protocol>) {
        if (isCompatible(sslSocket)) {
            sslSocket as BCSSLSocket

            val sslParameters = sslSocket.parameters
            sslParameters.applicationProtocols = TlsPlatform.alpnProtocolNames(protocols).toTypedArray()
            // Written back so that the changed protocol list takes effect on the socket.
            sslSocket.parameters = sslParameters
        }
    }

    override fun isSupported(): Boolean = BouncyCastlePlatform.isSupported

    companion object {
        private val factory = object : SocketAdapterFactory {
            override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                return BouncyCastlePlatform.isSupported && sslSocket is BCSSLSocket
            }

            // Ignores the socket argument and returns a fresh adapter on every call.
            override fun create(sslSocket: SSLSocket): TlsProvider {
                return BouncyCastleSocketAdapter()
            }
        }

        fun getFactory(): SocketAdapterFactory = factory
    }
}
