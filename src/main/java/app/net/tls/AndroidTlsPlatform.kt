/*
 * Supplies Android-specific TLS behaviour to the TlsPlatform base, and buildIfSupported creates it
 * only on Android API 29 or later. Each instance builds an ordered list of socket adapters once.
 * ALPN setup and reading the negotiated protocol both go to the first adapter that accepts the
 * socket. Certificate chain cleaning and cleartext checks use Android's own classes, and chain
 * cleaning falls back to the base class.
 */
package app.net.tls

import android.os.Build
import android.security.NetworkSecurityPolicy
import app.tls.AndroidCertificateChainCleaner
import app.tls.AndroidSocketAdapter
import app.tls.BouncyCastleSocketAdapter
import app.tls.ConscryptSocketAdapter
import app.tls.DelegatingTlsProvider
import app.tls.StandardJdkSocketAdapter
import okhttp3.Protocol
import okhttp3.internal.tls.CertificateChainCleaner
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

class AndroidTlsPlatform : TlsPlatform()
{
    /**
     * Order sets priority, because find takes the first compatible adapter, so the Android adapter
     * wins over the delegating ones; adapters that report no support are dropped here.
     */
    private val socketAdapters = listOfNotNull(
            AndroidSocketAdapter.buildIfSupported(),
            DelegatingTlsProvider(StandardJdkSocketAdapter.buildIfSupported()),
            DelegatingTlsProvider(ConscryptSocketAdapter.buildIfSupported()),
            DelegatingTlsProvider(BouncyCastleSocketAdapter.buildIfSupported())
    ).filter { it.isSupported() }

    override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner {
        return AndroidCertificateChainCleaner.get(trustManager) ?: super.buildCertificateChainCleaner(trustManager)
    }

    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        // If no adapter accepts the socket, nothing is configured and no error is raised.
        socketAdapters.find { it.isCompatible(sslSocket) }?.setProtocols(sslSocket, hostname, protocols)
    }

    override fun selectProtocol(sslSocket: SSLSocket): String? =
            socketAdapters.find { it.isCompatible(sslSocket) }?.getSelectedProtocol(sslSocket)

    override fun isCleartextTrafficPermitted2(hostname: String): Boolean {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
    }

    companion object Companion
    {
        val isSdk29OrLater = isAndroid && Build.VERSION.SDK_INT >= 29

        fun buildIfSupported(): TlsPlatform? {
            return if (isSdk29OrLater) {
                AndroidTlsPlatform()
            }
            else {
                null
            }
        }

    }
}
