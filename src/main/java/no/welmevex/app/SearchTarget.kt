package no.welmevex.app

/**
 * Which waypoint a search hit is applied to: the start, the destination, or a new via point.
 * Public, since the hook poller and the waypoint upgrade take it as well as the search field.
 */
enum class SearchTarget { From, To, Via }
