/*
 * JNA structure for a sensor platform's table of native-callable entries: free, clone, an
 * availability check, register, unregister and a latest-sample read. Each slot defaults to null,
 * so a table can be built empty. UniffiByValue is the by-value form with the same six slots, and
 * uniffiSetValue copies all six from another table into this one.
 */
package uniffi.navi

import com.sun.jna.Structure

/**
 * JNA reads fields in this listed order, so reordering it would shift every slot against the
 * native layout.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "isSensorAvailable", "registerSensor", "unregisterSensor", "latestSensorSample")
internal open class UniffiVTableCallbackInterfaceSensorPlatform(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var isSensorAvailable: UniffiCallbackInterfaceSensorPlatformMethod0? = null,
    @JvmField var registerSensor: UniffiCallbackInterfaceSensorPlatformMethod1? = null,
    @JvmField var unregisterSensor: UniffiCallbackInterfaceSensorPlatformMethod2? = null,
    @JvmField var latestSensorSample: UniffiCallbackInterfaceSensorPlatformMethod3? = null,
) : Structure() {
    /**
     * Passes all six slots to the parent constructor, so the by-value form keeps the parent's
     * layout and contents.
     */
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        isSensorAvailable: UniffiCallbackInterfaceSensorPlatformMethod0? = null,
        registerSensor: UniffiCallbackInterfaceSensorPlatformMethod1? = null,
        unregisterSensor: UniffiCallbackInterfaceSensorPlatformMethod2? = null,
        latestSensorSample: UniffiCallbackInterfaceSensorPlatformMethod3? = null,
    ): UniffiVTableCallbackInterfaceSensorPlatform(uniffiFree, uniffiClone, isSensorAvailable, registerSensor, unregisterSensor, latestSensorSample,), Structure.ByValue

   /**
    * Copies references only, so afterwards both tables point at the same callback objects.
    */
   internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceSensorPlatform) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        isSensorAvailable = other.isSensorAvailable
        registerSensor = other.registerSensor
        unregisterSensor = other.unregisterSensor
        latestSensorSample = other.latestSensorSample
    }

}
