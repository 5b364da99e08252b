/*
 * Tests the home dust tab. A tap must play a looping sound through SoundUtil's MediaPlayer in call
 * mode with the speaker off, count down a percent and smash the background image. A second tap or
 * the countdown's end must reset the screen. The help link must open the help fragment, and the
 * toolbar's up button must return home. The player is read by reflection from SoundUtil's private
 * mMediaPlayer, and the clock is advanced by hand with the choreographer paused.
 */
package com.lw.reasonance.ui.home

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import com.lw.reasonance.MainActivity
import com.lw.reasonance.R
import com.lw.resonance.util.SoundUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DustFragmentTest {

    // Once laid out, frames run as the clock moves, as on a device, not all at once on idle().
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { ShadowChoreographer.setPaused(true) }
    private val looper = shadowOf(Looper.getMainLooper())

    /** Runs what is due within the next frames. */
    private fun settle() = looper.idleFor(Duration.ofMillis(100))

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * The field is reached by reflection on the singleton; the cast throws while the field is
     * still null.
     */
    private fun player() = SoundUtil::class.java.getDeclaredField("mMediaPlayer")
        .apply { isAccessible = true }.get(SoundUtil.INSTANCE) as MediaPlayer

    /** Taps the button and plays the device's part: the asset's length, and onPrepared after prepare(). */
    private fun start() {
        // Every media source gets a 2000 ms length and a preparation delay of 0, so prepare()
        // succeeds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        view<View>(R.id.mActionTv).performClick()
        settle()
        // The app's onPrepared runs only when it is called here, and that is where playback
        // starts.
        shadowOf(player()).invokePreparedListener()
    }

    private fun assertReset() {
        assertFalse(player().isPlaying)
        assertEquals("开始除尘", view<TextView>(R.id.mActionTv).text.toString())
        assertEquals("0", view<TextView>(R.id.mPercentTv).text.toString())
        assertEquals(View.INVISIBLE, view<View>(R.id.mDrainTipTv).visibility)
        assertEquals(View.GONE, view<View>(R.id.mPercentLl).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.sound_clean_dust_bg_iv).visibility)
    }

    @Test
    fun tapPlaysLoopingSoundCountsDownAndSmashesThenTapStops() {
        start()
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Playback must use call audio mode with the speakerphone off.
        assertEquals(AudioManager.MODE_IN_CALL, audio.mode)
        assertFalse(audio.isSpeakerphoneOn)
        assertTrue(player().isPlaying)
        assertEquals(activity.getString(R.string.sound_clean_dust_btn_pause), view<TextView>(R.id.mActionTv).text)
        assertEquals(View.VISIBLE, view<View>(R.id.mDrainTipTv).visibility)
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(player().isPlaying)
        // Three seconds in, the percent reads 96, and the background must be hidden; the smash
        // stub hides the view on its first animation update.
        assertEquals("96", view<TextView>(R.id.mPercentTv).text.toString())
        assertEquals(View.INVISIBLE, view<View>(R.id.sound_clean_dust_bg_iv).visibility)

        view<View>(R.id.mActionTv).performClick()
        settle()
        assertReset()
    }

    @Test
    fun countdownEndStopsAndResets() {
        start()
        // 101 seconds runs the countdown to its end.
        looper.idleFor(Duration.ofSeconds(101))
        assertReset()
    }

    @Test
    fun helpOpensWithItsTitleAndUpReturnsHome() {
        val toolbar = view<Toolbar>(R.id.toolbar)
        val navController = Navigation.findNavController(activity, R.id.nav_host_fragment)
        view<View>(R.id.mHelpLl).performClick()
        settle()
        assertEquals(R.id.drainHelpFragment, navController.currentDestination?.id)
        assertEquals(activity.getString(R.string.title_dust_help), toolbar.title)
        assertNotNull(toolbar.navigationIcon)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        settle()
        assertEquals(R.id.navigation_home, navController.currentDestination?.id)
        // Returning home restores the home title.
        assertEquals("除尘", toolbar.title)
    }
}
