package uniffi.navi

/**
 * One tracked radio station: its position, map symbol and when it was last heard.
 */
data class FfiTrackStation (
    var `id`: kotlin.String, 
    var `lat`: kotlin.Double, 
    var `lon`: kotlin.Double, 
    var `symbolTable`: kotlin.String, 
    var `symbolCode`: kotlin.String, 
    var `symbolKey`: kotlin.String, 
    var `lastHeardUnix`: kotlin.ULong, 
    var `comment`: kotlin.String
) {
    companion object
}
