//! Stand-in for the map engine's native library organicmaps, which the app loads at start
//! (`MwmClientBootstrap.ensureInitialized`) before it opens the map engine's session. The engine
//! itself can't be had here: the session calls the app makes go through navi (its `comaps_*`
//! functions, see stubs/navi), and the map SDK that would call into this library is absent. So
//! the library holds nothing; that it loads is all the app asks of it.
