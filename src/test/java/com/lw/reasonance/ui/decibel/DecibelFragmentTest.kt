/*
 * Tests the decibel tab against a shadow microphone. With RECORD_AUDIO granted, it must record
 * from the MIC into temp/temp.amr, and amplitudes must move World.dbCount until the activity
 * pauses, with recording resuming on resume. A failing prepare must show a toast. A denied
 * permission must lead to asking again, and a settings dialog once it is denied for good.
 * MicrophoneShadow replaces MediaRecorder's max amplitude and prepare() with values in its
 * companion, which tests set before opening the tab.
 */
package com.lw.reasonance.ui.decibel

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.lw.reasonance.MainActivity
import com.lw.reasonance.R
import com.lw.resonance.business.weight.sounddisc.World
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.time.Duration

/** The device's microphone: amplitudes that the test gives, and a prepare() that can fail. */
@Implements(MediaRecorder::class)
class MicrophoneShadow : ShadowMediaRecorder() {
    companion object {
        /**
         * These values are static, so they carry over between tests. openTab resets amplitude, but
         * prepareFails is reset only by the test that sets it.
         */
        var amplitude = 0
        var prepareFails = false
        var last: MicrophoneShadow? = null
    }

    @Implementation
    protected fun getMaxAmplitude(): Int = amplitude

    @Implementation
    override fun prepare() {
        // last is set before a failing prepare, so it points at the recorder even when starting
        // fails.
        last = this
        // MyMediaRecorder.startRecorder catches this IOException, releases the recorder and
        // returns false.
        if (prepareFails) throw IOException("no microphone")
        super.prepare()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MicrophoneShadow::class])
class DecibelFragmentTest {

    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * The activity is only built here; openTab calls setup, and the tests drive pause and resume
     * on this controller.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    private fun openTab(granted: Boolean): MainActivity {
        // utilcodex keeps the app of the process; each test here has a new one.
        Utils.init(app)
        MicrophoneShadow.amplitude = 0
        // Granting the permission on the application lets the fragment's permission check pass
        // without a prompt.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = controller.setup().get()
        activity.findViewById<View>(R.id.navigation_notifications).performClick()
        looper.idle()
        return activity
    }

    @Test
    fun grantedRecordsAndAmplitudesMoveTheDialUntilPause() {
        openTab(granted = true)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, MicrophoneShadow.last!!.state)
        assertEquals(MediaRecorder.AudioSource.MIC, MicrophoneShadow.last!!.audioSource)
        // The cache folder for AndrTempCache is named temp, so the recorder's output file is
        // temp.amr inside it.
        assertTrue(MicrophoneShadow.last!!.outputPath.endsWith("/temp/temp.amr"))
        val before = World.dbCount
        MicrophoneShadow.amplitude = 10000
        // Three seconds of clock at amplitude 10000 must lift dbCount by more than 10.
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(World.dbCount > before + 10)

        controller.pause()
        // Pausing releases the recorder, and the unchanged dbCount after another second shows that
        // the readings stopped too.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, MicrophoneShadow.last!!.state)
        val paused = World.dbCount
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(paused, World.dbCount)

        controller.resume()
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, MicrophoneShadow.last!!.state)
        // Pauses again so the recorder is released before the test ends.
        controller.pause()
    }

    @Test
    fun failedStartShowsItsToast() {
        MicrophoneShadow.prepareFails = true
        openTab(granted = true)
        // Reset right away, so the static flag does not make later tests' prepare() fail.
        MicrophoneShadow.prepareFails = false
        looper.idle()
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)
        assertEquals("启动录音失败", toast.text.toString())
    }

    /** Plays the permission prompt: answers the request that the app's last started activity made. */
    private fun answerPrompt(askAgain: Boolean) {
        // The app started a permission activity. This builds that activity from the recorded
        // intent and answers it as denied.
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val prompt = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        val request = shadowOf(prompt).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // A rationale value of true means the user can be asked again; false means the permission
        // is denied for good.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, askAgain)
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        looper.idle()
    }

    @Test
    fun deniedAsksAgainAndDeniedForGoodShowsTheDialog() {
        openTab(granted = false)
        
        answerPrompt(askAgain = true)
        // A denial that can still be asked again must show no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog())
        answerPrompt(askAgain = false)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("分贝测量功能需要“录音”权限，请确认已经打开“录音”权限", dialog.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals("已确认打开", dialog.findViewById<TextView>(R.id.btn_negative).text.toString())
        assertEquals("去设置", dialog.findViewById<TextView>(R.id.btn_positive).text.toString())
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        // Tapping the settings button dismisses the dialog.
        assertFalse(dialog.isShowing)
    }
}
