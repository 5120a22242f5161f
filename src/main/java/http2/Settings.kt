package http2

/** HTTP/2 connection settings. */
class Settings {
    /**
     * Bit i is set once id i has been stored. Every getter below tests the bit matching its index,
     * e.g. 0x80 = 1 shl 7 for values[7].
     */
    private var presentMask: Int = 0
    private val values = IntArray(10)

    /** Returns the value of `id`, or undefined if it not set.  */
    fun valueAt(id: Int): Int {
        // An id that was never set reads 0. An id outside 0..9 throws.
        return values[id]
    }

    /** Returns the header table size, or -1 if unset.  */
    fun headerTableSize(): Int {
        return if (presentMask and 2 != 0) values[1] else -1
    }

    /** Returns the initial window size, or 65535 if unset.  */
    fun initialWindowSize(): Int {
        return if (presentMask and 0x80 != 0) values[7] else 65535
    }

    /** Returns the max number of concurrent streams, or [Int.MAX_VALUE] if unset.  */
    fun maxConcurrentStreams(): Int {
        return if (presentMask and 0x10 != 0) values[4] else Integer.MAX_VALUE
    }

    /** Returns the max frame size, or [defaultValue] if unset.  */
    fun maxFrameSize(defaultValue: Int): Int {
        return if (presentMask and 0x20 != 0) values[5] else defaultValue
    }

    fun isSet(id: Int): Boolean {
        return presentMask and (1 shl id) != 0
    }

    /**
     * Only ids set in other are copied, and they overwrite ours. Ids set only here are kept.
     */
    fun merge(other: Settings) {
        for (i in 0 until 10) {
            if (!other.isSet(i)) continue
            set(i, other.valueAt(i))
        }
    }

    operator fun set(id: Int, value: Int): Settings {
        // Since ids above 9 are dropped, presentMask never carries bits above bit 9.
        if (id < 0 || id >= values.size) return this // Discard unknown settings.

        presentMask = presentMask or (1 shl id)
        values[id] = value
        return this
    }

    /** Returns the number of settings that are present.  */
    fun size(): Int {
        // Counts set bits, e.g. ids 1 and 7 give a mask of 0x82 and a size of 2.
        return Integer.bitCount(presentMask)
    }

    companion object
}
