package uniffi.navi

/**
 * Foreign-implemented sensor platform.
 */
public interface SensorPlatform {
    /** Whether the device offers this sensor kind at all. */
    public fun `isSensorAvailable`(`kindCode`: kotlin.UInt): kotlin.Boolean

    /**
     * Start delivering samples of this kind at the requested period.
     * Returns true on success.
     */
    public fun `registerSensor`(`kindCode`: kotlin.UInt, `samplingPeriodUs`: kotlin.UInt): kotlin.Boolean

    /** Stop delivering this kind. */
    public fun `unregisterSensor`(`kindCode`: kotlin.UInt)

    /**
     * The latest reading of this kind, or null when no sample is available.
     */
    public fun `latestSensorSample`(`kindCode`: kotlin.UInt): ImuSensorSample?

    public companion object
}
