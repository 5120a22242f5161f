package app.range

public abstract class LongProgression(
    start: Long,
    endInclusive: Long,
    step: Long
) : Iterable<Long> {
    init {
        if (step == 0L) throw IllegalArgumentException("Step must be non-zero.")
        // Negating Long.MIN_VALUE overflows back to itself.
        if (step == Long.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    public val first: Long = start

    /**
     * The last element in the progression.
     */
    public val last: Long = kotlin.ranges.LongProgression.fromClosedRange(start, endInclusive, step).last

    /**
     * The step of the progression.
     */
    private val step: Long = step

    /**
     * The iterator is bounded by the computed last, not the endInclusive passed in.
     */
    override fun iterator(): LongIterator = LongRangeIterator(first, last, step)

    public companion object
}
