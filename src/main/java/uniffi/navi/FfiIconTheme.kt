/*
 * Lists two icon themes; the empty companion lets extension functions attach to it.
 */
package uniffi.navi

enum class FfiIconTheme {
    
    DAY,
    NIGHT;
    companion object
}
