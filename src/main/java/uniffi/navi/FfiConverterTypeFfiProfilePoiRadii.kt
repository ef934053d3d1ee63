/*
 * Moves a set of profile radii, four doubles followed by a boolean, between a Kotlin object and a
 * byte buffer through the converter for each type, with allocationSize giving the total space
 * write will fill.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiProfilePoiRadii: FfiConverterRustBuffer<FfiProfilePoiRadii> {
    override fun read(buf: ByteBuffer): FfiProfilePoiRadii {
        // The five reads are passed positionally, so their order must match both the constructor
        // parameters and write. The four doubles share one type, so a wrong order would not fail
        // and would only swap radii.
        return FfiProfilePoiRadii(
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: FfiProfilePoiRadii) = (
            FfiConverterDouble.allocationSize(value.`searchRadiusM`) +
            FfiConverterDouble.allocationSize(value.`cabinRadiusM`) +
            FfiConverterDouble.allocationSize(value.`networkHutRadiusM`) +
            FfiConverterDouble.allocationSize(value.`networkHutPreferenceRadiusM`) +
            FfiConverterBoolean.allocationSize(value.`requireRoadLink`)
    )

    override fun write(value: FfiProfilePoiRadii, buf: ByteBuffer) {
            FfiConverterDouble.write(value.`searchRadiusM`, buf)
            FfiConverterDouble.write(value.`cabinRadiusM`, buf)
            FfiConverterDouble.write(value.`networkHutRadiusM`, buf)
            FfiConverterDouble.write(value.`networkHutPreferenceRadiusM`, buf)
            FfiConverterBoolean.write(value.`requireRoadLink`, buf)
    }
}
