package no.welmevex.app.cat

/**
 * The serial side of a hamlib rig: the baud rates a rig's CAT port can be set to, offered as
 * presets on the CAT sheet.
 */
object CatSerialLoopbackBridge {
    /** Standard serial CAT speeds, slowest first. */
    val BAUD_RATES: List<Int> = listOf(4800, 9600, 19200, 38400, 57600, 115200)
}
