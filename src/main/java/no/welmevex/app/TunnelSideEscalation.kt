package no.welmevex.app

/**
 * Steps through tunnel offset rounds, first pinned to [primarySide], then to [otherSide].
 * While on the primary side, [otherSide] can be tried at the same depth before going deeper.
 */
class TunnelSideEscalation(
    private val offsetsM: List<Double>,
    private val primarySide: Double,
    private val otherSide: Double?,
) {
    private var index = 0
    private var onOtherSide = false

    /** @param lastPrimaryUnchanged true when the last round pinned [primarySide] and left things unchanged. */
    fun next(lastPrimaryUnchanged: Boolean): Pair<Double, Double>? {
        if (!onOtherSide) {
            // index > 0 ensures offsetsM[index - 1] is the offset just returned; index stays put,
            // so a later false call goes one offset deeper.
            if (lastPrimaryUnchanged && otherSide != null && index > 0) {
                // Same depth on the opposite tube before going deeper on the primary side.
                return offsetsM[index - 1] to otherSide
            }
            if (index < offsetsM.size) {
                val off = offsetsM[index]
                index++
                return off to primarySide
            }
            if (otherSide == null) return null
            // Primary offsets are used up, so the list restarts from its first offset pinned to
            // otherSide, and lastPrimaryUnchanged no longer matters.
            onOtherSide = true
            index = 0
        }
        if (otherSide != null && index < offsetsM.size) {
            val off = offsetsM[index]
            index++
            return off to otherSide
        }
        return null
    }
}
