package no.welmevex.app

import android.util.Log

/**
 * One route plan at a time. A new plan replaces a running one: the running plan's cancel hook is
 * called and the new plan waits for it to release the gate with [end]. Only when the old plan does
 * not let go within [REPLACE_WAIT_MS] is the new one refused, and its caller reports "busy".
 */
object RoutePlanGate {
    private const val TAG = "NaviPlan"
    private const val REPLACE_WAIT_MS = 15_000L

    private val lock = Object()
    private var running = false
    private var cancelRunning: (() -> Unit)? = null

    /**
     * Takes the gate for a new plan, cancelling a plan that holds it. [onCancel] is kept so that a
     * later plan can cancel this one. True when the gate is taken; the caller then calls [end].
     */
    fun tryBeginOrReplace(onCancel: () -> Unit): Boolean {
        val previous = synchronized(lock) {
            if (!running) {
                running = true
                cancelRunning = onCancel
                return true
            }
            cancelRunning
        }
        Log.i(TAG, "plan gate: replacing the running plan")
        // The hook runs outside the lock, so the cancelled plan can reach end() meanwhile.
        runCatching { previous?.invoke() }.onFailure { Log.w(TAG, "plan gate: cancel hook failed", it) }
        val deadline = System.currentTimeMillis() + REPLACE_WAIT_MS
        synchronized(lock) {
            while (running) {
                val left = deadline - System.currentTimeMillis()
                if (left <= 0) {
                    Log.w(TAG, "plan gate: running plan did not stop; refusing the new plan")
                    return false
                }
                lock.wait(left)
            }
            running = true
            cancelRunning = onCancel
            return true
        }
    }

    /** Releases the gate taken by [tryBeginOrReplace] and wakes a plan waiting to replace it. */
    fun end() {
        synchronized(lock) {
            running = false
            cancelRunning = null
            lock.notifyAll()
        }
    }

    fun isRunning(): Boolean = synchronized(lock) { running }
}
