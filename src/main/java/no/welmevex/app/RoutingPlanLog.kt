package no.welmevex.app

import android.util.Log
import java.io.File

/**
 * Log lines for a route plan: its progress through the planner's stages and the settings it ran
 * with, under the planner's log tag, so a plan can be followed in logcat.
 */
object RoutingPlanLog {
    private const val TAG = "NaviPlan"

    /** [pct] is the planner's own estimate (0–100); [stage] names the step it has reached. */
    fun progress(pct: Int, eco: Boolean, stage: String) {
        Log.i(TAG, "plan_progress pct=${pct.coerceIn(0, 100)} eco=$eco stage=$stage")
    }

    fun logPlanSettings(
        dataDir: File,
        eco: Boolean,
        campingPlugin: Boolean,
        campingProfessional: Boolean,
        avoidMotorways: Boolean,
        avoidTolls: Boolean,
        avoidFerries: Boolean,
        avoidTunnels: Boolean,
    ) {
        Log.i(
            TAG,
            "plan_settings data_dir=${dataDir.absolutePath} eco=$eco camping=$campingPlugin " +
                "camping_professional=$campingProfessional avoid_motorways=$avoidMotorways " +
                "avoid_tolls=$avoidTolls avoid_ferries=$avoidFerries avoid_tunnels=$avoidTunnels",
        )
    }
}
