package no.welmevex.app

import android.os.Handler
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.ContinuationInterceptor
import org.junit.Assert.fail

/** A lifecycle owner the test moves, standing in for the activity the runtimes attach to. */
class TestLifecycleOwner : LifecycleOwner {
    private val registry = LifecycleRegistry.createUnsafe(this)
    override val lifecycle: Lifecycle get() = registry

    fun moveTo(state: Lifecycle.State) {
        registry.currentState = state
    }
}

/** Waits for [condition], which background loops make true; fails after [timeoutMs]. */
fun awaitTrue(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/**
 * Clears a process-wide plugin runtime's once-per-process [flag], so the test starts it as a fresh
 * app process does, with this test's application (an earlier test may have started the app).
 */
fun startFresh(runtime: Any, flag: String) {
    val field = runtime.javaClass.getDeclaredField(flag).apply { isAccessible = true }
    (field.get(runtime) as AtomicBoolean).set(false)
}

/**
 * Lets Compose run on the main thread again after an earlier test left a composition with work
 * queued on it: Robolectric drops the main looper's messages between tests, and Compose's main
 * dispatcher, which posts a message only when it has none pending, would then wait for the dropped
 * one for good, so no later screen would compose. Posts its dispatch again.
 */
fun resumeComposeMainDispatcher() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    fun field(name: String): Any? = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.get(dispatcher)
    val dispatch = field("dispatchCallback")
    (field("handler") as Handler).post(dispatch as Runnable)
    dispatcher.choreographer.postFrameCallback(dispatch as Choreographer.FrameCallback)
}
