package no.welmevex.app

import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The published speed limit: a new value needs confirming, a gap holds the old one for a while. */
@RunWith(RobolectricTestRunner::class)
class SpeedLimitHoldTest {
    @Test
    fun newLimitNeedsConfirmationAndGapHoldsUntilItExpires() {
        val hold = SpeedLimitHold()
        assertEquals(50.0, hold.update(50.0))
        assertEquals(50.0, hold.update(80.0))
        assertEquals(80.2, hold.update(80.2))
        ShadowSystemClock.advanceBy(Duration.ofMillis(SpeedLimitHold.GAP_HOLD_MS))
        assertEquals(80.2, hold.update(null))
        SystemClock.sleep(1)
        assertNull(hold.update(Double.NaN))
    }
}
