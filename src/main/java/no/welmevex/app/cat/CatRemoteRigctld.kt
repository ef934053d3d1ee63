package no.welmevex.app.cat

/** Remote hamlib `rigctld` TCP endpoint. */
data class CatRemoteRigctld(
    val host: String,
    val port: Int = 4532,
) {
    /**
     * Joins host and port with a colon, for example "host:4532".
     */
    fun endpoint(): String = "$host:$port"
}
