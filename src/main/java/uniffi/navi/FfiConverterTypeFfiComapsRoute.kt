/*
 * Serializes an FfiComapsRoute as thirteen fields laid end to end: a route code, three doubles, a
 * list of coordinates, an optional error message, two strings, two doubles and three more strings.
 * Nothing in the bytes marks where one field ends and the next begins, so read must take them in
 * exactly the order write puts them, and allocationSize must add up the same thirteen sizes.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiComapsRoute: FfiConverterRustBuffer<FfiComapsRoute> {
    override fun read(buf: ByteBuffer): FfiComapsRoute {
        // Arguments are positional. The three leading doubles line up with lengthM, timeS and
        // buildTimeS only because write emits them in that same order, so reordering any of them
        // would silently swap values.
        return FfiComapsRoute(
            FfiConverterTypeFfiComapsRouteCode.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterSequenceTypeFfiComapsLatLon.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: FfiComapsRoute) = (
            FfiConverterTypeFfiComapsRouteCode.allocationSize(value.`code`) +
            FfiConverterDouble.allocationSize(value.`lengthM`) +
            FfiConverterDouble.allocationSize(value.`timeS`) +
            FfiConverterDouble.allocationSize(value.`buildTimeS`) +
            FfiConverterSequenceTypeFfiComapsLatLon.allocationSize(value.`points`) +
            FfiConverterOptionalString.allocationSize(value.`errorMessage`) +
            FfiConverterString.allocationSize(value.`turnsJson`) +
            FfiConverterString.allocationSize(value.`instructionsJson`) +
            FfiConverterDouble.allocationSize(value.`ascentM`) +
            FfiConverterDouble.allocationSize(value.`descentM`) +
            FfiConverterString.allocationSize(value.`elevationJson`) +
            FfiConverterString.allocationSize(value.`routerMode`) +
            FfiConverterString.allocationSize(value.`speedLimitsJson`)
    )

    override fun write(value: FfiComapsRoute, buf: ByteBuffer) {
        FfiConverterTypeFfiComapsRouteCode.write(value.`code`, buf)
        FfiConverterDouble.write(value.`lengthM`, buf)
        FfiConverterDouble.write(value.`timeS`, buf)
        FfiConverterDouble.write(value.`buildTimeS`, buf)
        // The points list goes to the sequence converter, so the list's framing and the encoding
        // of each FfiComapsLatLon are decided there rather than here.
        FfiConverterSequenceTypeFfiComapsLatLon.write(value.`points`, buf)
        FfiConverterOptionalString.write(value.`errorMessage`, buf)
        FfiConverterString.write(value.`turnsJson`, buf)
        FfiConverterString.write(value.`instructionsJson`, buf)
        FfiConverterDouble.write(value.`ascentM`, buf)
        FfiConverterDouble.write(value.`descentM`, buf)
        FfiConverterString.write(value.`elevationJson`, buf)
        FfiConverterString.write(value.`routerMode`, buf)
        FfiConverterString.write(value.`speedLimitsJson`, buf)
    }
}
