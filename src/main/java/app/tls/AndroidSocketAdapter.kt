/*
 * Sets ALPN protocols and session tickets on sockets through the platform SSLSockets API, which is
 * only used on Android at API 29 or above. isCompatible limits it to sockets that the API
 * supports. setProtocols turns OkHttp protocols into ALPN names and writes them into the socket's
 * SSLParameters.
 */
package app.tls

import android.net.ssl.SSLSockets
import android.os.Build
import okhttp3.Protocol
import okhttp3.internal.platform.Platform as TlsPlatform
import java.io.IOException
import javax.net.ssl.SSLSocket

internal class AndroidSocketAdapter : TlsProvider {

    override fun isCompatible(sslSocket: SSLSocket): Boolean = SSLSockets.isSupportedSocket(sslSocket)

    /**
     * An empty or null negotiated protocol is reported as null, meaning none was selected.
     */
    override fun getSelectedProtocol(sslSocket: SSLSocket): String? = sslSocket.applicationProtocol.takeUnless { it.isNullOrEmpty() }

    override fun setProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<@JvmSuppressWildcards Protocol>) {
        try {
            SSLSockets.setUseSessionTickets(sslSocket, true)

            val sslParameters = sslSocket.sslParameters
            sslParameters.applicationProtocols = TlsPlatform.alpnProtocolNames(protocols).toTypedArray()
            // The parameters are assigned back so that the new protocol list applies to the
            // socket.
            sslSocket.sslParameters = sslParameters
        } catch (e: IllegalArgumentException) {
            // Argument errors from the platform are rethrown as IOException, so callers treat them
            // as connection failures.
            throw IOException("Android internal error", e)
        }
    }

    companion object {

        /**
         * Returns null if this adapter isn't supported on the current platform.
         */
        fun createIfSupported(): TlsProvider? = if (isAvailable()) AndroidSocketAdapter() else null

        fun isAvailable(): Boolean = TlsPlatform.isAndroid && Build.VERSION.SDK_INT >= 29
    }

    override fun isSupported() = isAvailable()
}
