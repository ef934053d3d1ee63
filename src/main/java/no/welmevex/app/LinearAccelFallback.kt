package no.welmevex.app

/** When `TYPE_LINEAR_ACCELERATION` is missing, subtract a low-passed gravity estimate from `TYPE_ACCELEROMETER`. */
object LinearAccelFallback {
    /** Returns `m/s² = a − g` along the device axes (approximately gravity-compensated motion). */
    fun minus(accel: FloatArray, gravity: FloatArray): FloatArray =
        floatArrayOf(
            accel[0] - gravity[0],
            accel[1] - gravity[1],
            accel[2] - gravity[2],
        )

    /**
     * One low-pass gravity update. If [init] is false, seeds [state] from [accel] (no change to [init]).
     * [tau] is the low-pass time constant in seconds (larger = slower to track tilt relative to gravity).
     */
    fun stepLowpass(
        state: DoubleArray,
        accel: FloatArray,
        dt: Double,
        tau: Double,
        init: Boolean,
    ): Boolean {
        // The first sample seeds the estimate, so the filter doesn't start at zero and report all
        // of gravity as motion.
        if (!init) {
            state[0] = accel[0].toDouble()
            state[1] = accel[1].toDouble()
            state[2] = accel[2].toDouble()
            return true
        }
        // For example, dt = 0.02 s and tau = 0.98 s give alpha = 0.02. The clamp keeps a negative
        // dt from pushing the estimate away.
        val alpha = (dt / (tau + dt)).coerceIn(0.0, 1.0)
        state[0] += alpha * (accel[0] - state[0])
        state[1] += alpha * (accel[1] - state[1])
        state[2] += alpha * (accel[2] - state[2])
        // Always true, so the caller can store the result as the next init.
        return true
    }
}
