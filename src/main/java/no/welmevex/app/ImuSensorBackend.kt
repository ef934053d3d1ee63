package no.welmevex.app

import uniffi.navi.ImuSensorSample
import uniffi.navi.SensorPlatform
import uniffi.navi.imuPluginAndroidSensorTypes

/**
 * The Android [SensorPlatform] backend and the [SensorSink] its [SensorSource]
 * delivers raw samples to.
 *
 * A platform kind code resolves to the first Android sensor type from
 * [typesFor] that the source reports as present. Present types are memoized;
 * a kind with no present type is looked up again on the next call.
 *
 * - An unresolvable kind is unavailable and cannot be registered.
 * - Registering an already registered type succeeds without touching the source.
 * - `latestSensorSample` returns the most recent accepted sample for the kind,
 *   or null before any.
 *
 * [onSensorChanged] rate-limits delivery: a sample is accepted only when at
 * least 80% of the requested period has elapsed since the last accepted one,
 * measured on event timestamps.
 */
internal class ImuSensorBackend(
    private val source: SensorSource,
    private val typesFor: (UInt) -> List<Int> = { kind -> imuPluginAndroidSensorTypes(kind) },
) : SensorPlatform, SensorSink {
    /** One registered delivery stream; [lastAcceptedMs] is the rate limiter's clock. */
    private class Registration(
        val kindCode: UInt,
        val periodMs: Long,
    ) {
        var lastAcceptedMs: Long? = null
    }

    private val lock = Any()

    /** kind code → resolved android type, or null when none is present. */
    private val resolved = HashMap<UInt, Int?>()

    /** android type → active registration. */
    private val registrations = HashMap<Int, Registration>()

    /** kind code → most recent accepted sample. */
    private val latest = HashMap<UInt, ImuSensorSample>()

    /** The resolved android type for a platform kind code, or null when none of
        its preferred types is present. */
    fun resolveAndroidType(kindCode: UInt): Int? = synchronized(lock) {
        // getOrPut treats a stored null as absent, so a kind with no present type calls typesFor
        // and hasSensor again each time.
        resolved.getOrPut(kindCode) { typesFor(kindCode).firstOrNull { source.hasSensor(it) } }
    }

    // ---- SensorPlatform ------------------------------------------------------

    override fun isSensorAvailable(kindCode: UInt): Boolean = resolveAndroidType(kindCode) != null

    override fun registerSensor(kindCode: UInt, samplingPeriodUs: UInt): Boolean {
        val androidType = resolveAndroidType(kindCode) ?: return false
        // An already registered type is left as it is.
        synchronized(lock) {
            if (androidType in registrations) return true
        }
        // Periods above Int.MAX_VALUE microseconds are clamped to 2_147_483_647 so the Int
        // conversion cannot wrap negative.
        val periodUs = samplingPeriodUs.coerceAtMost(Int.MAX_VALUE.toUInt()).toInt()
        // The registration is recorded only after the source accepts it, so a failed register
        // leaves no state behind.
        if (!source.register(androidType, periodUs, this)) return false
        synchronized(lock) {
            // Integer division truncates: 20_000 µs gives 20 ms, and anything under 1000 µs gives
            // 0 ms, which accepts every sample.
            registrations[androidType] = Registration(kindCode, periodUs.toLong() / 1000L)
        }
        return true
    }

    override fun unregisterSensor(kindCode: UInt) {
        val androidType = resolveAndroidType(kindCode) ?: return
        val wasActive = synchronized(lock) {
            // The cached sample is dropped even when the kind had no active registration.
            latest.remove(kindCode)
            registrations.remove(androidType) != null
        }
        // The source is told only when a registration was actually removed, and outside the lock.
        if (wasActive) source.unregister(androidType)
    }

    override fun latestSensorSample(kindCode: UInt): ImuSensorSample? =
        synchronized(lock) { latest[kindCode] }

    /** The android types with an active registration. */
    fun registeredAndroidTypes(): Set<Int> = synchronized(lock) { registrations.keys.toSet() }

    // ---- SensorSink ----------------------------------------------------------

    override fun onSensorChanged(androidType: Int, values: FloatArray, timestampNanos: Long, accuracy: Int) {
        val timestampMs = timestampNanos / 1_000_000L
        synchronized(lock) {
            val registration = registrations[androidType] ?: return
            // Rate limiter: accept at most ~1 sample per 80% of the requested
            // period (event-timestamp clock).
            val last = registration.lastAcceptedMs
            // Multiplying before dividing keeps precision. For a 20 ms period the threshold is
            // 80/5 = 16 ms, so samples arriving under 16 ms after the last accepted one are
            // dropped.
            if (last != null && (timestampMs - last) < (registration.periodMs * RATE_SLACK_NUM) / RATE_SLACK_DEN) return
            // The first sample after registration is always accepted.
            registration.lastAcceptedMs = timestampMs
            latest[registration.kindCode] = ImuSensorSample(
                values = values.map { it.toDouble() },
                timestampMs = timestampMs,
                // Android accuracy levels are 0..3; anything else maps to -1.
                accuracy = if (accuracy in 0..3) accuracy else -1,
            )
        }
    }

    companion object {
        /**
         * 4/5 is the 80% slack on the requested period.
         */
        private const val RATE_SLACK_NUM = 4L
        private const val RATE_SLACK_DEN = 5L
    }
}
