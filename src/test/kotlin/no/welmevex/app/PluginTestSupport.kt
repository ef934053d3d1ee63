package no.welmevex.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.fail

/** A lifecycle owner the test moves, standing in for the activity the runtimes attach to. */
class TestLifecycleOwner : LifecycleOwner {
    private val registry = LifecycleRegistry.createUnsafe(this)
    override val lifecycle: Lifecycle get() = registry

    fun moveTo(state: Lifecycle.State) {
        registry.currentState = state
    }
}

/** Waits for [condition], which background loops make true, without turning the main looper; fails after [AWAIT_MS]. */
fun awaitTrue(what: String, condition: () -> Boolean) {
    if (!awaitUntil(turn = { Thread.sleep(20) }, done = condition)) fail("timed out waiting for $what")
}

/**
 * Clears a process-wide plugin runtime's once-per-process [flag], so the test starts it as a fresh
 * app process does, with this test's application (an earlier test may have started the app).
 */
fun startFresh(runtime: Any, flag: String) {
    val field = runtime.javaClass.getDeclaredField(flag).apply { isAccessible = true }
    (field.get(runtime) as AtomicBoolean).set(false)
}
