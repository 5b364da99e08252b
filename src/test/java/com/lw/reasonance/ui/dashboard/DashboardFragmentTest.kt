/*
 * Drives the dashboard tab's tone player through the UI. A tap starts a PlayThread and a vibration
 * pattern, the seek bar changes the tone and pattern while playing, and a second tap, leaving the
 * page or the countdown ending stops both. Audio is observed through ShadowAudioTrack's data
 * listener, which keeps the last buffer the play thread wrote. Frames and timers run only as the
 * tests advance the main looper's clock.
 */
package com.lw.reasonance.ui.dashboard

import android.content.Context
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.navigation.Navigation
import com.lw.reasonance.MainActivity
import com.lw.reasonance.R
import com.lw.resonance.business.cleanbysound.manager.SinWave
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class DashboardFragmentTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val looper = shadowOf(Looper.getMainLooper())
    private val vibrator = shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
    /**
     * The PlayThread writes this and the test thread reads it, so it is atomic.
     */
    private val lastWrite = AtomicReference<ByteArray>()

    init {
        // Registered before the tab opens; only the most recent array written is kept.
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> lastWrite.set(data) }
        activity.findViewById<View>(R.id.navigation_dashboard).performClick()
        looper.idle()
        // From here frames run as the clock moves, as on a device, not all at once on idle().
        ShadowChoreographer.setPaused(true)
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * Reaches the DashboardFragment as the nav host's primary child; it throws if that fragment or
     * its thread is null.
     */
    private fun playThread() = (activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        .primaryNavigationFragment as DashboardFragment).mPlayThread!!

    private fun tap() {
        view<View>(R.id.mActionTv).performClick()
        // Because the choreographer is paused, 100 ms of clock lets the click's posted work and
        // the frames in that window run.
        looper.idleFor(Duration.ofMillis(100))
    }

    /** The AudioTrack's next period of the given rate, as the PlayThread writes it (left, right). */
    private fun awaitPeriod(rate: Int): ByteArray {
        // One period at the rate, with two bytes per frame. For example, 200 Hz gives 44100 / 200
        // = 220 frames, or 440 bytes.
        val size = 2 * (44100 / rate)
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            // getAndSet(null) consumes each write, so a buffer seen earlier is never matched
            // twice. Writes of other sizes, such as periods from before a rate change, are skipped
            // until the expected size arrives or 5 seconds pass.
            lastWrite.getAndSet(null)?.let { if (it.size == size) return it }
            Thread.sleep(5)
        }
        throw AssertionError("no period of $rate Hz was written")
    }

    private fun expectedPeriod(rate: Int): ByteArray {
        val wave = SinWave.sin(ByteArray(44100 / rate), 44100 / rate, 44100 / rate)
        // Both channels carry the same sample, as a PlayThread with both channels on writes them:
        // byte i reads wave[i / 2].
        return ByteArray(wave.size * 2) { wave[it / 2] }
    }

    @Test
    fun tapPlaysToneWithVibrationAndTapStops() {
        tap()
        assertArrayEquals(expectedPeriod(200), awaitPeriod(200))
        // The patterns in these tests follow the rate: 200 gives [200, 10], 170 gives [170, 40],
        // 100 gives [100, 110] and 160 gives [160, 50]. On plus off is 210 in each case, and
        // repeat 0 loops from the first entry.
        assertArrayEquals(longArrayOf(200, 10, 200, 10), vibrator.pattern)
        assertEquals(0, vibrator.repeat)
        assertEquals(activity.getString(R.string.sound_drain_btn_pause), view<TextView>(R.id.mActionTv).text)
        assertEquals(View.VISIBLE, view<View>(R.id.mDrainTipTv).visibility)
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals("97", view<TextView>(R.id.mPercentTv).text.toString())

        tap()
        assertEquals("继续排水", view<TextView>(R.id.mActionTv).text.toString())
        assertEquals(View.INVISIBLE, view<View>(R.id.mDrainTipTv).visibility)
        assertTrue(vibrator.isCancelled)
        val thread = playThread()
        // The thread ends once stopPlay clears isPlaying and its loop sees the change; join waits
        // up to 5 seconds.
        thread.join(5000)
        assertFalse(thread.isAlive)
    }

    @Test
    fun seekBarSetsToneLiveClampedAndKeepsItForTheNextStart() {
        tap()
        awaitPeriod(200)
        val seekBar = view<SeekBar>(R.id.mSeekBar)
        // Here rate = 200 − progress: 30 gives 170 and 40 gives 160. The value 150 is passed to
        // the listener directly; it would give 50, but the tone becomes 100 Hz, which shows the
        // clamp.
        seekBar.progress = 30
        assertArrayEquals(expectedPeriod(170), awaitPeriod(170))
        assertArrayEquals(longArrayOf(170, 40, 170, 40), vibrator.pattern)
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 150, true)
        awaitPeriod(100)
        assertArrayEquals(longArrayOf(100, 110, 100, 110), vibrator.pattern)

        // The rate is changed while playing, then playback is stopped and started again. The new
        // start must keep 160 Hz rather than go back to 200.
        seekBar.progress = 40
        tap()
        tap()
        awaitPeriod(160)
        assertArrayEquals(longArrayOf(160, 50, 160, 50), vibrator.pattern)
        // Stops playback so the thread does not outlive the test.
        tap()
    }

    @Test
    fun leavingThePageStopsToneVibrationAndCountdown() {
        tap()
        val thread = playThread()
        // The page's exit animation runs to its end, so that the page is destroyed.
        ShadowChoreographer.setPaused(false)
        activity.findViewById<View>(R.id.navigation_home).performClick()
        // Two seconds of clock let the exit animation and the fragment's destruction run.
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(vibrator.isCancelled)
        thread.join(5000)
        assertFalse(thread.isAlive)
        assertEquals(R.id.navigation_home, Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id)
    }

    @Test
    fun countdownEndStopsAndResets() {
        tap()
        // After 100 one-second steps the countdown has ended, so the button resets and the percent
        // reads 0.
        for (second in 1..100) looper.idleFor(Duration.ofSeconds(1))
        assertEquals(activity.getString(R.string.sound_drain_btn_start), view<TextView>(R.id.mActionTv).text)
        assertEquals("0", view<TextView>(R.id.mPercentTv).text.toString())
        assertFalse(vibrator.isVibrating)
    }
}
