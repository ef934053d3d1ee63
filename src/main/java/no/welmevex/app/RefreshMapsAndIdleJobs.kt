package no.welmevex.app

import android.content.Context

internal fun refreshMapsAndIdleJobs(context: Context) {
    // A failed refresh of the installed maps is ignored.
    runCatching { InstalledMaps.refresh(context) }
    // Idle pack jobs run only when the MWM client bootstrap is off.
    if (!MwmClientBootstrap.isEnabled()) {
        IdlePackJobs.executeJobs = true
        IdlePackJobs.attachContext(context)
        IdlePackJobs.onAppIdle()
    }
}
