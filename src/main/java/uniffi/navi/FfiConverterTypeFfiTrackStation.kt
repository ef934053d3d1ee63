/*
 * Converts a track station record to and from a byte buffer: an identifier, a latitude and
 * longitude, three symbol strings, a last-heard time and a comment. read and write handle these
 * eight fields in one fixed order.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiTrackStation: FfiConverterRustBuffer<FfiTrackStation> {
    override fun read(buf: ByteBuffer): FfiTrackStation {
        return FfiTrackStation(
            id = FfiConverterString.read(buf),
            lat = FfiConverterDouble.read(buf),
            lon = FfiConverterDouble.read(buf),
            symbolTable = FfiConverterString.read(buf),
            symbolCode = FfiConverterString.read(buf),
            symbolKey = FfiConverterString.read(buf),
            lastHeardUnix = FfiConverterULong.read(buf),
            comment = FfiConverterString.read(buf),
        )
    }

    /**
     * Gives the total encoded size of the eight fields; the five strings make it vary from station
     * to station, so it is computed from the value rather than fixed.
     */
    override fun allocationSize(value: FfiTrackStation) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterDouble.allocationSize(value.lat) +
            FfiConverterDouble.allocationSize(value.lon) +
            FfiConverterString.allocationSize(value.symbolTable) +
            FfiConverterString.allocationSize(value.symbolCode) +
            FfiConverterString.allocationSize(value.symbolKey) +
            FfiConverterULong.allocationSize(value.lastHeardUnix) +
            FfiConverterString.allocationSize(value.comment)
    )

    /**
     * Writes in the same order that read expects; lastHeardUnix goes through the unsigned 64-bit
     * converter.
     */
    override fun write(value: FfiTrackStation, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterDouble.write(value.lat, buf)
        FfiConverterDouble.write(value.lon, buf)
        FfiConverterString.write(value.symbolTable, buf)
        FfiConverterString.write(value.symbolCode, buf)
        FfiConverterString.write(value.symbolKey, buf)
        FfiConverterULong.write(value.lastHeardUnix, buf)
        FfiConverterString.write(value.comment, buf)
    }
}
