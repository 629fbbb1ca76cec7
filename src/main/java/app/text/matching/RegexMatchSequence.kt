/*
 * Lazily yields the ranges of text between matches, much like a split. Each nextMatch call from
 * the current search position gives a match, and the segment before it is emitted. After the last
 * match, or at the limit, the remainder up to input.lastIndex is emitted.
 */
package app.text.matching

private class RegexMatchSequence(private val input: CharSequence, private val startIndex: Int, private val limit: Int, private val nextMatch: (CharSequence, Int) -> Pair<Int, Int>?) : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        var nextState   = -1 // -1 = unknown, 0 = done, 1 = ready
        var nextItem: IntRange? = null
        var matchCount  = 0
        var nextSearch  = startIndex.coerceIn(0, input.length)
        var segmentStart = nextSearch

        fun calculateNext() {
            // A nextSearch of -1 marks that the final remainder has already been emitted.
            if (nextSearch < 0) {
                nextState = 0
                nextItem  = null
                return
            }

            // With limit 2 the second call makes matchCount 2, so the second range is the whole
            // remainder; a limit of 0 or less never caps.
            if ((limit > 0 && ++matchCount >= limit) || nextSearch > input.length) {
                nextItem  = IntRange(segmentStart, input.lastIndex)
                nextSearch = -1
                nextState  = 1
                return
            }

            val match = nextMatch(input, nextSearch)
            if (match == null) {
                nextItem  = IntRange(segmentStart, input.lastIndex)
                nextSearch = -1
                nextState  = 1
                return
            }

            val (startPos, endPos) = match
            nextItem    = if (startPos > Int.MIN_VALUE)
                segmentStart .. startPos - 1 else IntRange.EMPTY
            // The pair's second value acts as a length: a match at 3 of length 2 moves
            // segmentStart to 5. An empty match also moves the search one further, so the same
            // spot is not matched again.
            segmentStart  = startPos + endPos
            nextSearch  = segmentStart + if (endPos == 0) 1 else 0
            nextState   = 1
        }

        override fun hasNext(): Boolean {
            if (nextState == -1) calculateNext()
            return nextState == 1
        }

        override fun next(): IntRange {
            if (nextState == -1) calculateNext()
            if (nextState == 0)  throw NoSuchElementException()
            val result = nextItem as IntRange
            nextItem  = null
            nextState = -1
            return result
        }
    }
}
