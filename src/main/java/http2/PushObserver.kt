package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

/** Receives the streams that a server pushes, one callback per event. */
interface PushObserver {

    /** The request that the server intends to push a response for. */
    fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean

    /** The response headers corresponding to a pushed stream. */
    fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

    /** A chunk of response data corresponding to a pushed stream.  */
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    /** Indicates that the stream has been reset.  */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    companion object {
        // Accepts every pushed request and header block by returning true, and ignores resets.
        @JvmField
        val NONE: PushObserver = object : PushObserver {
            override fun onRequest(streamId: Int, requestHeaders: List<Header>) = true
            override fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean) = true
            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
                // The byte count is widened to Long for this call. Nothing else is done with the
                // pushed data.
                source.skip(byteCount.toLong())
                return true
            }

            override fun onReset(streamId: Int, errorCode: ErrorCode) {}
        }
    }
}
